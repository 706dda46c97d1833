// Stand-in for the game's text class under its Fabric (intermediary) name.
package net.minecraft;

public class class_2561 {
    public final String text;
    private class_2561(String text) { this.text = text; }
    /** literal */
    public static class_2561 method_43470(String text) { return new class_2561(text); }
}
