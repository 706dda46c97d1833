/*
 * Holds one particle type's fixed facts next to the mutable links that SpawnGate reads on each
 * decision: its rule, its priority and tier, and a registry fallback whose rule and tier can stand
 * in for its own.
 */
package com.quabedex.particull.core;

import com.quabedex.particull.rules.ParticlePriority;
import com.quabedex.particull.rules.ParticleRule;
import com.quabedex.particull.rules.ParticleStatistics;

import net.minecraft.resources.ResourceLocation;

/**
 * Per-particle-type facts plus the mutable rule, priority and fallback links
 * consulted by {@link SpawnGate}.
 */
public final class ParticleEntry {
    public final String key;
    public String name;                 // display
    public String modId, modName;
    /**
     * In DEFAULT mode, weather entries skip the active budget and the potion preset, and
     * shouldSpawn accepts them outright.
     */
    public final boolean weather;
    public final ParticleStatistics statistics = new ParticleStatistics();

    public ResourceLocation registryId;
    /**
     * When set, shouldSpawn takes this entry's tier instead of its own, and effectiveRule borrows
     * its rule whenever this entry's own rule collapses to DEFAULT.
     */
    public ParticleEntry registryFallback;
    public ParticleEntry priorityFallback;

    public String className;
    public boolean available;
    public boolean safeFallback;        // never budget-dropped in DEFAULT mode
    public ParticlePriority priority = ParticlePriority.DEFAULT;

    /** {@link TierResolver#TIER_CRITICAL}/{@link TierResolver#TIER_NORMAL}/{@link TierResolver#TIER_COSMETIC}. */
    public byte tier = TierResolver.TIER_NORMAL;

    /**
     * Volatile, so a rule swapped on another thread is seen by the next gate check.
     */
    public volatile ParticleRule rule = ParticleRule.DEFAULT;

    public ParticleEntry(String key, String name, String modId, String modName,
                         boolean weather, boolean safeFallback, String className, boolean available) {
        this.key = key; this.name = name; this.modId = modId; this.modName = modName;
        this.weather = weather; this.safeFallback = safeFallback;
        this.className = className; this.available = available;
    }
}
