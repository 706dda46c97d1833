package com.quabedex.particull.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Per-particle-type spawn probability configuration
 * (0.0 = never, 1.0 = always).
 */
public class PerTypeConfig {
    /**
     * Keys are parsed ids, so "flame" and "minecraft:flame" share one entry because the namespace
     * defaults to minecraft.
     */
    private static final Map<ResourceLocation, Double> RULES = new HashMap<>();

    /**
     * Returns the spawn probability for the given ParticleType.
     * 1.0 = always spawn, 0.0 = never spawn.
     * Unlisted types return 1.0.
     */
    public static double getSpawnProbability(ResourceLocation typeId) {
        Double val = RULES.get(typeId);
        return val != null ? val : 1.0;
    }

    /** Stores the probability clamped to [0, 1]. */
    public static void set(String id, double probability) {
        // An id that is not a valid ResourceLocation throws here. Out-of-range values are clamped,
        // so 1.7 is stored as 1.0.
        RULES.put(new ResourceLocation(id), Math.max(0.0, Math.min(1.0, probability)));
    }

    /** Drops the override so the type reverts to 1.0. */
    public static void remove(ResourceLocation id) {
        RULES.remove(id);
    }

    public static int size() {
        return RULES.size();
    }

    public static void clear() {
        RULES.clear();
    }

    /**
     * Returns a copy, so edits to the map never reach RULES.
     */
    public static Map<ResourceLocation, Double> getAll() {
        return new HashMap<>(RULES);
    }
}
