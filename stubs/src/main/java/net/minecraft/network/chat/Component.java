// Stand-in for Minecraft's Component: only the members the mod calls.
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    /** Translatable text without arguments. */
    static MutableComponent m_237115_(String key) { return new MutableComponent(key, new Object[0], true); }

    /** Translatable text whose %s placeholders take args. */
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(key, args.clone(), true); }

    /** Literal text. */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, false); }

    /** Empty literal text. */
    static MutableComponent m_237119_() { return m_237113_(""); }

    /** A mutable copy: same contents, its own list of appended parts. */
    MutableComponent m_6881_();
}
