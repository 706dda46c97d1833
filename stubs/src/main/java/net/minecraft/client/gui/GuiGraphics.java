// Stand-in for Minecraft's GuiGraphics: draws no pixels, records each string drawn in order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final List<String> strings = new ArrayList<>();

    public GuiGraphics() {}

    /** Text centred on x. */
    public void m_280653_(Font font, Component text, int x, int y, int color) { strings.add(text.getString()); }

    /** Text starting at x. */
    public void m_280430_(Font font, Component text, int x, int y, int color) { strings.add(text.getString()); }

    /** A tooltip at the mouse position. */
    public void m_280557_(Font font, Component text, int x, int y) { strings.add(text.getString()); }

    /** A filled rectangle: no text, nothing to record. */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {}

    /** The strings drawn so far, in drawing order. */
    public List<String> drawnStrings() { return List.copyOf(strings); }
}
