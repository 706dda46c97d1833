// Stand-in for Minecraft's EditBox: a one-line text field; only the members the mod calls plus typing for the driver.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** Sets the maximum length, cutting a longer current value. */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) changed(value.substring(0, maxLength));
    }

    /** Replaces the text if the filter accepts it, cut to the maximum length. */
    public void m_94144_(String text) {
        if (filter.test(text)) changed(text.length() > maxLength ? text.substring(0, maxLength) : text);
    }

    public String m_94155_() { return value; }
    public void m_257771_(Component hint) { this.hint = hint; }
    public void m_94153_(Predicate<String> filter) { this.filter = filter; }
    public void m_94151_(Consumer<String> responder) { this.responder = responder; }

    /** Typing one character: appended only if the whole new text passes the filter and fits. */
    public boolean typeChar(char c) {
        if (c < ' ' || c == 127 || c == '\u00a7') return false;
        String next = value + c;
        if (next.length() > maxLength || !filter.test(next)) return false;
        changed(next);
        return true;
    }

    /** Select-all then delete: empties the text if the filter accepts an empty text. */
    public void deleteAll() {
        if (filter.test("")) changed("");
    }

    private void changed(String text) {
        value = text;
        if (responder != null) responder.accept(text);
    }

}
