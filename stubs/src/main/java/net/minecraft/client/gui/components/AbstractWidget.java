// Stand-in for Minecraft's AbstractWidget: bounds, message, tooltip and state; only the members the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    /** Measures text for widgets, which have no screen font of their own. */
    public boolean f_93623_ = true;   // active
    public boolean f_93624_ = true;   // visible
    protected int x, y, width, height;
    private Component message;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    public void m_252865_(int x) { this.x = x; }
    public void m_253211_(int y) { this.y = y; }
    public void m_93674_(int width) { this.width = width; }
    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public int m_93694_() { return height; }

    /** True when the widget is active, visible and the point lies inside it. */
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** Draws no text: the screen driver lists every widget with its message. */
    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {}

    public void m_93666_(Component message) { this.message = message; }
    public Component m_6035_() { return message; }
    public void m_257544_(Tooltip tooltip) { this.tooltip = tooltip; }
    public Tooltip tooltip() { return tooltip; }

    /** A left click on an active, visible widget; nothing by default. */
    public void onClick() {}
}
