// Stand-in for Minecraft's Camera: position and look direction, set by the stand-in client.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Camera {
    public Entity entity;
    public Vec3 position = new Vec3(0, 64, 0);
    public Vector3f look = new Vector3f(0, 0, 1);

    /** getEntity */
    public Entity m_90592_() { return entity; }
    /** getPosition */
    public Vec3 m_90583_() { return position; }
    /** getLookVector */
    public Vector3f m_253058_() { return look; }
}
