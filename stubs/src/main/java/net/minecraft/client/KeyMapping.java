// Stand-in for Minecraft's KeyMapping: counts presses until the mod consumes them.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    public int clickCount;

    public KeyMapping(String name, int key, String category) { this.name = name; }

    /** consumeClick */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public String getName() { return name; }
}
