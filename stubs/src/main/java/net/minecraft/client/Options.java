// Stand-in for Minecraft's Options: the video options the mod reads.
package net.minecraft.client;

public class Options {
    /**
     * Limit 260, vsync off; game defaults: 120, on.
     */
    private final OptionInstance<Integer> framerateLimit = new OptionInstance<>(260);
    private final OptionInstance<Boolean> enableVsync = new OptionInstance<>(false);
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    public OptionInstance<Integer> m_232035_() { return framerateLimit; }
    public OptionInstance<Boolean> m_231817_() { return enableVsync; }
    public OptionInstance<Integer> m_231837_() { return fov; }
}
