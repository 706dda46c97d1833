// Stand-in for Minecraft's MutableComponent: literal or translatable text with appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;        // the literal text, or the translation key
    private final Object[] args;      // translation arguments; null for literal text
    private final boolean translatable;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, Object[] args, boolean translatable) {
        this.text = text; this.args = args; this.translatable = translatable;
    }

    /** Appends literal text. */
    public MutableComponent m_130946_(String literal) { return m_7220_(Component.m_237113_(literal)); }

    /** Appends another component. */
    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; }

    /** Applies a formatting; the stand-in draws no colours, so it is ignored. */
    public MutableComponent m_130940_(ChatFormatting formatting) { return this; }

    @Override public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(text, args, translatable);
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override public String getString() {
        StringBuilder out = new StringBuilder(translatable ? Language.format(text, args) : text);
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    @Override public String toString() { return getString(); }
}
