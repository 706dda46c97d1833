/*
 * Implements ParticleMetadata on every Particle by adding unique fields and exposing position and
 * lifetime from shadowed fields. setEntry is the one method that keeps type id, tier and hasMeta
 * in step with the entry. The individual setters can change those three afterwards without
 * touching the entry.
 */
package com.quabedex.particull.mixin;

import com.quabedex.particull.core.ParticleEntry;
import com.quabedex.particull.core.TierResolver;
import com.quabedex.particull.duck.ParticleMetadata;

import net.minecraft.client.particle.Particle;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/**
 * Defaults mean untagged: no type id, tier NORMAL, hasMeta false.
 */
@Mixin(Particle.class)
public abstract class ParticleMixin implements ParticleMetadata {
    /**
     * Epoch and generation stay zero until set through the accessors, and this class only stores
     * them.
     */
    @Unique private long particull$censusEpoch;
    @Unique private long particull$admissionGeneration;
    @Unique private ParticleEntry particull$entry;
    /**
     * Starts at zero, and the stored byte is not interpreted here.
     */
    @Unique private byte particull$decision;
    @Unique private ResourceLocation particull$typeId = null;
    @Unique private byte particull$tier = TierResolver.TIER_NORMAL;
    @Unique private boolean particull$hasMeta = false;

    /**
     * These three shadowed fields back getX, getY and getZ, and f_107225_ below backs getLifetime.
     */
    @Shadow protected double f_107212_;
    @Shadow protected double f_107213_;
    @Shadow protected double f_107214_;
    @Shadow protected int f_107225_;

    @Override public long particull$getCensusEpoch() { return particull$censusEpoch; }
    @Override public void particull$setCensusEpoch(long v) { particull$censusEpoch = v; }
    @Override public long particull$getAdmissionGeneration() { return particull$admissionGeneration; }
    @Override public void particull$setAdmissionGeneration(long v) { particull$admissionGeneration = v; }
    @Override public ParticleEntry particull$getEntry() { return particull$entry; }
    /**
     * For example, an entry with registryId r and tier t gives typeId r, tier t and hasMeta true.
     * Null restores a null id, NORMAL tier and hasMeta false.
     */
    @Override public void particull$setEntry(ParticleEntry v) {
        particull$entry = v;
        particull$typeId = v == null ? null : v.registryId;
        particull$tier = v == null ? TierResolver.TIER_NORMAL : v.tier;
        particull$hasMeta = v != null;
    }
    @Override public byte particull$getDecision() { return particull$decision; }
    @Override public void particull$setDecision(byte v) { particull$decision = v; }
    @Override public int particull$getLifetime() { return f_107225_; }

    @Override public ResourceLocation particull$getTypeId() { return particull$typeId; }
    /**
     * Setting type id, tier or hasMeta alone leaves the entry unchanged, so these values can drift
     * from it.
     */
    @Override public void particull$setTypeId(ResourceLocation v) { particull$typeId = v; }
    @Override public byte particull$getTier() { return particull$tier; }
    @Override public void particull$setTier(byte v) { particull$tier = v; }
    @Override public boolean particull$hasMeta() { return particull$hasMeta; }
    @Override public void particull$setHasMeta(boolean v) { particull$hasMeta = v; }
    @Override public double particull$getX() { return f_107212_; }
    @Override public double particull$getY() { return f_107213_; }
    @Override public double particull$getZ() { return f_107214_; }
}
