// Stand-in for the game's input key constants.
package com.mojang.blaze3d.platform;

public class InputConstants {
    /** UNKNOWN */
    public static final Key f_84822_ = new Key(-1);

    public record Key(int value) {
        /** getValue */
        public int m_84873_() { return value; }
    }
}
