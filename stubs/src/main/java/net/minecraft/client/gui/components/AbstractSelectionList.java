// Stand-in for Minecraft's AbstractSelectionList: a vertical list of rows; only the members the mod calls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;

public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> implements Renderable, GuiEventListener {
    protected int f_93388_;            // width
    protected int y0, y1;
    protected final int itemHeight;
    protected boolean f_93394_ = true; // a drawing flag; the stand-in draws no background anyway
    private final List<E> entries = new ArrayList<>();
    private double scrollAmount;
    private GuiEventListener focused;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        this.f_93388_ = width; this.y0 = y0; this.y1 = y1; this.itemHeight = itemHeight;
    }

    public int m_5759_() { return 220; }
    protected int m_5756_() { return f_93388_ / 2 + m_5759_() / 2 + 6; }

    protected int m_7085_(E entry) { entry.f_93521_ = this; entries.add(entry); return entries.size() - 1; }
    protected void m_93516_() { entries.clear(); focused = null; }

    /** Scrolls just enough that the entry's row lies between y0 and y1. */
    protected void m_93498_(E entry) {
        int top = y0 + entries.indexOf(entry) * itemHeight - (int) scrollAmount;
        if (top < y0) m_93410_(scrollAmount - (y0 - top));
        else if (top + itemHeight > y1) m_93410_(scrollAmount + (top + itemHeight - y1));
    }

    /** Sets the scroll offset, kept between 0 and the height the rows overflow by. */
    public void m_93410_(double amount) {
        scrollAmount = Math.max(0, Math.min(amount, Math.max(0, entries.size() * itemHeight - (y1 - y0))));
    }

    public List<E> m_6702_() { return entries; }

    public void m_7522_(GuiEventListener focused) { this.focused = focused; }

    @Override public boolean m_7933_(int key, int scanCode, int modifiers) {
        return focused != null && focused.m_7933_(key, scanCode, modifiers);
    }

    /** Renders every row, unscrolled and unclipped. */
    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        int rowWidth = m_5759_(), left = f_93388_ / 2 - rowWidth / 2;
        for (int i = 0; i < entries.size(); i++)
            entries.get(i).m_6311_(graphics, i, y0 + i * itemHeight, left, rowWidth, itemHeight, mouseX, mouseY, false, delta);
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        protected AbstractSelectionList<E> f_93521_; // the owning list, set by m_7085_

        public abstract void m_6311_(GuiGraphics graphics, int index, int top, int left, int rowWidth, int rowHeight,
                                     int mouseX, int mouseY, boolean hovered, float delta);
    }
}
