// Stand-in for Minecraft's Font: a fixed-width measure, 6 pixels per character.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

public class Font {
    public Font() {}

    /** Width in pixels of the text. */
    public int m_92852_(FormattedText text) {
        String s = text.getString();
        return 6 * s.codePointCount(0, s.length());
    }
}
