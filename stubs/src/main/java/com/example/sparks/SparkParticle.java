// Stand-in for a particle class that is added straight to the engine with add(), never through createParticle.
package com.example.sparks;

import net.minecraft.client.particle.Particle;

public class SparkParticle extends Particle {
    public SparkParticle(double x, double y, double z, int lifetime) { super(x, y, z, lifetime); }
}
