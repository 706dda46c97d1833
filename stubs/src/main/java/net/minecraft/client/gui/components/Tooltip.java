// Stand-in for Minecraft's Tooltip: holds its text.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public final class Tooltip {
    private final Component text;

    private Tooltip(Component text) { this.text = text; }

    /**
     * Keeps only the text; the game's also stores narration.
     */
    public static Tooltip m_257550_(Component text) { return new Tooltip(text); }

    public Component text() { return text; }
}
