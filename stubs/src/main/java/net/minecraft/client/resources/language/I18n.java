// Stand-in for Minecraft's I18n: translation checks and lookups through Language.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

public final class I18n {
    private I18n() {}

    /** Whether a translation for key is loaded. */
    public static boolean m_118936_(String key) { return Language.has(key); }

    /** The translation of key with its placeholders filled; the key itself when missing. */
    public static String m_118938_(String key, Object... args) { return Language.format(key, args); }
}
