/*
 * Declares the per-particle state that ParticleMixin adds to every Particle: census epoch,
 * admission generation, assigned entry, a decision byte, type id, tier, a metadata flag, and
 * read-only lifetime and x, y, z position.
 */
package com.quabedex.particull.duck;

import com.quabedex.particull.core.ParticleEntry;

import net.minecraft.resources.ResourceLocation;

public interface ParticleMetadata {
    long particull$getCensusEpoch();
    void particull$setCensusEpoch(long v);
    long particull$getAdmissionGeneration();
    void particull$setAdmissionGeneration(long v);
    ParticleEntry particull$getEntry();
    void particull$setEntry(ParticleEntry v);
    byte particull$getDecision();
    void particull$setDecision(byte v);
    int particull$getLifetime();

    ResourceLocation particull$getTypeId();
    void particull$setTypeId(ResourceLocation v);
    byte particull$getTier();
    void particull$setTier(byte v);
    boolean particull$hasMeta();
    void particull$setHasMeta(boolean v);
    double particull$getX();
    double particull$getY();
    double particull$getZ();
}
