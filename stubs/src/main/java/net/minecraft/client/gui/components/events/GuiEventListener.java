// Stand-in for Minecraft's GuiEventListener: an element that can receive input.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    /** Key press; true when handled. */
    default boolean m_7933_(int key, int scanCode, int modifiers) { return false; }
}
