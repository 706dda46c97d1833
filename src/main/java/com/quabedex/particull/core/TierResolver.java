/*
 * Maps vanilla particle ids to one of three tiers, which SpawnGate uses to pick a gamma exponent
 * and to decide whether distance culling applies. It also names the small set of ids that the
 * potion preset drops. Both tables are filled once in the static initializer and only read after
 * that. Any id not listed, including any outside the minecraft namespace, resolves to TIER_NORMAL.
 */
package com.quabedex.particull.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Vanilla particle tier mapping.
 *
 * Untagged particles (modded, etc.) default to TIER_NORMAL.
 */
public class TierResolver {
    /**
     * CRITICAL gets gammaCritical (default 0.45), which raises a probability, so 0.5^0.45 ≈ 0.73.
     * It is also spared distance culling unless distanceCritical is set.
     */
    public static final byte TIER_CRITICAL = 0;
    public static final byte TIER_NORMAL   = 1;
    /**
     * COSMETIC gets gammaCosmetic (default 1.8), which lowers a probability, so 0.5^1.8 ≈ 0.29.
     */
    public static final byte TIER_COSMETIC = 2;

    /**
     * Keyed by ids built in the minecraft namespace, so a lookup matches only when both namespace
     * and path are equal.
     */
    private static final Map<ResourceLocation, Byte> TIER_MAP = new HashMap<>();

    /** POTION preset target set. */
    private static final Set<ResourceLocation> POTION_IDS;

    static {
        // === CRITICAL ===
        TIER_MAP.put(id("damage_indicator"),      TIER_CRITICAL);
        TIER_MAP.put(id("crit"),                  TIER_CRITICAL);
        TIER_MAP.put(id("enchanted_hit"),         TIER_CRITICAL);
        TIER_MAP.put(id("sweep_attack"),          TIER_CRITICAL);
        TIER_MAP.put(id("heart"),                 TIER_CRITICAL);
        TIER_MAP.put(id("angry_villager"),        TIER_CRITICAL);
        TIER_MAP.put(id("happy_villager"),        TIER_CRITICAL);
        TIER_MAP.put(id("totem_of_undying"),      TIER_CRITICAL);
        TIER_MAP.put(id("explosion"),             TIER_CRITICAL);
        TIER_MAP.put(id("explosion_emitter"),     TIER_CRITICAL);

        // === COSMETIC ===
        TIER_MAP.put(id("ambient_entity_effect"), TIER_COSMETIC);
        TIER_MAP.put(id("campfire_cosy_smoke"),   TIER_COSMETIC);
        TIER_MAP.put(id("campfire_signal_smoke"), TIER_COSMETIC);
        TIER_MAP.put(id("dripping_water"),        TIER_COSMETIC);
        TIER_MAP.put(id("dripping_lava"),         TIER_COSMETIC);
        TIER_MAP.put(id("falling_water"),         TIER_COSMETIC);
        TIER_MAP.put(id("falling_lava"),          TIER_COSMETIC);
        TIER_MAP.put(id("falling_dripstone_water"), TIER_COSMETIC);
        TIER_MAP.put(id("falling_dripstone_lava"),  TIER_COSMETIC);
        TIER_MAP.put(id("note"),                  TIER_COSMETIC);
        TIER_MAP.put(id("cherry_leaves"),         TIER_COSMETIC);
        TIER_MAP.put(id("dripping_honey"),        TIER_COSMETIC);
        TIER_MAP.put(id("falling_honey"),         TIER_COSMETIC);
        TIER_MAP.put(id("falling_nectar"),        TIER_COSMETIC);
        TIER_MAP.put(id("dripping_obsidian_tear"), TIER_COSMETIC);
        TIER_MAP.put(id("falling_obsidian_tear"),  TIER_COSMETIC);
        TIER_MAP.put(id("landing_obsidian_tear"),  TIER_COSMETIC);
        TIER_MAP.put(id("spore_blossom_air"),     TIER_COSMETIC);
        TIER_MAP.put(id("small_flame"),           TIER_COSMETIC);
        TIER_MAP.put(id("ash"),                   TIER_COSMETIC);
        TIER_MAP.put(id("white_ash"),             TIER_COSMETIC);
        TIER_MAP.put(id("crimson_spore"),         TIER_COSMETIC);
        TIER_MAP.put(id("warped_spore"),          TIER_COSMETIC);
        TIER_MAP.put(id("mycelium"),              TIER_COSMETIC);
        TIER_MAP.put(id("underwater"),            TIER_COSMETIC);
        // Rain is cosmetic here, but any entry flagged as weather is accepted in DEFAULT mode
        // before its tier is looked at.
        TIER_MAP.put(id("rain"),                  TIER_COSMETIC);
        TIER_MAP.put(id("smoke"),                 TIER_COSMETIC);
        TIER_MAP.put(id("large_smoke"),           TIER_COSMETIC);

        // POTION preset targets
        POTION_IDS = Set.of(id("entity_effect"), id("ambient_entity_effect"));
    }

    /**
     * Resolve a particle to its tier.
     * Returns TIER_CRITICAL, TIER_NORMAL, or TIER_COSMETIC.
     * Unknown particles default to TIER_NORMAL.
     */
    public static byte resolveTier(ResourceLocation typeId) {
        // A null id gives NORMAL rather than a failed lookup.
        if (typeId == null) return TIER_NORMAL;
        Byte tier = TIER_MAP.get(typeId);
        return tier != null ? tier : TIER_NORMAL;
    }

    /**
     * Both SpawnGate gates call this only in DEFAULT mode, only with the potion preset on, and
     * only for entries that are neither weather nor safe fallback.
     */
    public static boolean isPotionParticle(ResourceLocation typeId) {
        return typeId != null && POTION_IDS.contains(typeId);
    }

    /**
     * Any byte other than 0 or 2 prints NORMAL, so an out-of-range value such as 7 reads as
     * NORMAL.
     */
    public static String tierName(byte tier) {
        return switch (tier) {
            case TIER_CRITICAL -> "CRITICAL";
            case TIER_COSMETIC -> "COSMETIC";
            default -> "NORMAL";
        };
    }

    /**
     * Every table key is built through here, so each one is in the minecraft namespace.
     */
    private static ResourceLocation id(String path) {
        return new ResourceLocation("minecraft", path);
    }
}
