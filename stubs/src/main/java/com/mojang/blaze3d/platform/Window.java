// Stand-in for the game window: sizes and the monitor refresh rate, set by the stand-in client.
package com.mojang.blaze3d.platform;

public class Window {
    public int refreshRate = 60, width = 1920, height = 1080;
    /** getRefreshRate */
    public int m_85377_() { return refreshRate; }
    /** getWidth (framebuffer) */
    public int m_85441_() { return width; }
    /** getHeight (framebuffer) */
    public int m_85442_() { return height; }
    /** getGuiScaledWidth, at gui scale 2 */
    public int m_85445_() { return width / 2; }
    /** getGuiScaledHeight, at gui scale 2 */
    public int m_85446_() { return height / 2; }
}
