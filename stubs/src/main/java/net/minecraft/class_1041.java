// Stand-in for the game window under its Fabric (intermediary) name.
package net.minecraft;

public class class_1041 {
    /** getRefreshRate */
    public int method_22092() { return 60; }
}
