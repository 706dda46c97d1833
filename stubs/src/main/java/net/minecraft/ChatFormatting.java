// Stand-in for Minecraft's ChatFormatting enum: only the value the mod uses.
package net.minecraft;

public enum ChatFormatting {
    AQUA
}
