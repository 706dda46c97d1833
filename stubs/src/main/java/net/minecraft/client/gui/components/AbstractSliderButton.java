// Stand-in for Minecraft's AbstractSliderButton: a widget holding a 0..1 value; only the members the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    /** Sets the message from the value. */
    protected abstract void m_5695_();

    /** Stores the value wherever it belongs. */
    protected abstract void m_5697_();

    /** Moves the slider as a drag would: clamps to 0..1 and, if that changed it, applies and relabels. */
    public void setValue(double value) {
        double old = f_93577_;
        f_93577_ = Math.max(0.0, Math.min(1.0, value));
        if (f_93577_ != old) { m_5697_(); m_5695_(); }
    }
}
