// Stand-in for Minecraft's client player: chat messages are printed on the console.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class LocalPlayer extends Entity {
    /** displayClientMessage */
    public void m_5661_(Component message, boolean actionBar) {
        System.out.println("[chat] " + message.getString());
    }
}
