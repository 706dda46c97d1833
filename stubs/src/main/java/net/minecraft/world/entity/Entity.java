// Stand-in for Minecraft's Entity: the camera's owner.
package net.minecraft.world.entity;

public class Entity {
}
