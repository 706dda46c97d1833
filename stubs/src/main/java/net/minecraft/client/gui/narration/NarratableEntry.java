// Stand-in for Minecraft's NarratableEntry: a marker for elements the narrator could read.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
