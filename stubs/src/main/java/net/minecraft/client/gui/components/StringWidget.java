// Stand-in for Minecraft's StringWidget: a text label; only the members the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class StringWidget extends AbstractWidget {
    public StringWidget(int x, int y, int width, int height, Component message, Font font) {
        super(x, y, width, height, message);
    }

    /** alignLeft: the stand-in draws no pixels, so alignment changes nothing. */
    public StringWidget m_267769_() { return this; }
}
