/*
 * Exposes one call that walks and reports the particles an implementer holds.
 */
package com.quabedex.particull.duck;

public interface ParticlePopulation {
    void particull$collectPopulation();
}
