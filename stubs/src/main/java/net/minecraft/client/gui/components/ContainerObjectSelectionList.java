// Stand-in for Minecraft's ContainerObjectSelectionList: a list whose rows hold widgets; only the members the mod calls.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> extends AbstractSelectionList<E> {
    public ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        super(minecraft, width, height, y0, y1, itemHeight);
    }

    public abstract static class Entry<E extends Entry<E>> extends AbstractSelectionList.Entry<E> {
        private GuiEventListener focused;

        public abstract List<? extends GuiEventListener> m_6702_();
        public abstract List<? extends NarratableEntry> m_142437_();

        /**
         * Only stores it; the game's entry also clears the old child's focus flag and sets the new
         * one's.
         */
        public void m_7522_(GuiEventListener focused) { this.focused = focused; }

        @Override public boolean m_7933_(int key, int scanCode, int modifiers) {
            return focused != null && focused.m_7933_(key, scanCode, modifiers);
        }
    }
}
