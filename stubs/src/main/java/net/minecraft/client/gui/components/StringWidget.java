// Stand-in for Minecraft's StringWidget: a text label; only the members the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

import net.minecraft.network.chat.Component;

public class StringWidget extends AbstractWidget {
    private final Font font;
    private boolean alignLeft;

    public StringWidget(int x, int y, int width, int height, Component message, Font font) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public StringWidget m_267769_() { alignLeft = true; return this; }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        if (!f_93624_) return;
        int textY = y + (height - 8) / 2;
        if (alignLeft) graphics.m_280430_(font, m_6035_(), x, textY, 0xFFFFFF);
        else graphics.m_280653_(font, m_6035_(), x + width / 2, textY, 0xFFFFFF);
    }
}
