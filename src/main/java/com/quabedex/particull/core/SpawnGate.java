package com.quabedex.particull.core;

import com.quabedex.particull.duck.ParticleMetadata;
import com.quabedex.particull.rules.ParticlePriority;
import com.quabedex.particull.rules.ParticleRule;
import com.quabedex.particull.rules.RuleMode;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;

/**
 * The decision maker for particle spawning.
 *
 * Each particle is evaluated once via {@link #shouldSpawn}; the decision is
 * cached on the particle for subsequent ticks. {@link #blockBeforeCreate} is
 * the pre-create gate that drops a particle before it is constructed.
 *
 * Probability pipeline per particle:
 *   density -> FPS factor -> distance factor -> angle factor -> rule OPTIMIZE
 *   -> tier gamma -> RNG
 */
public final class SpawnGate {
    private static long totalChecked, totalDropped;
    /**
     * Six slots in reasonIndex order; slot 4 also collects any unrecognised reason.
     */
    private static final long[] REASONS = new long[6]; // indexed by reasonIndex()

    /**
     * Pre-create gate: kill-all, BLOCK rules, the active budget and the
     * potion preset are decided here before the particle is allocated.
     *
     * @return true = drop this creation entirely
     */
    public static boolean blockBeforeCreate(ParticleEntry entry) {
        RuntimeConfig cfg = RuntimeConfig.current;
        // No snapshot yet, or mod inactive: never block.
        if (cfg == null || !cfg.active()) return false;
        // Kill-all applies even when the type is unknown.
        if (cfg.killAll) { rejectEarly("KILL_ALL", entry); return true; }

        // Unknown types pass this gate; shouldSpawn decides them later.
        if (entry == null) return false;

        ParticleRule rule = effectiveRule(entry, cfg);
        RuleMode mode = rule.effectiveMode(cfg.legacyRules);
        if (mode == RuleMode.BLOCK) {
            rejectEarly("PER_TYPE_ZERO", entry);
            return true;
        }
        // Weather and safe-fallback entries are exempt from the budget in DEFAULT mode.
        if (mode != RuleMode.UNTOUCHED
                && (mode != RuleMode.DEFAULT || !entry.weather && !entry.safeFallback)
                && ParticleBudget.rejects(entry)) {
            rejectEarly("ACTIVE_LIMIT", entry);
            return true;
        }
        // The potion preset only applies to DEFAULT-mode, non-exempt entries.
        if (mode == RuleMode.DEFAULT && !entry.weather && !entry.safeFallback && cfg.potionPreset
                && entry.registryId != null && TierResolver.isPotionParticle(entry.registryId)) {
            rejectEarly("POTION", entry);
            return true;
        }
        return false;
    }

    private static void rejectEarly(String reason, ParticleEntry entry) {
        // Early drops never reach shouldSpawn, so they are counted as checked here too. This keeps
        // accepted = checked - dropped.
        totalChecked++; totalDropped++;
        ParticleBudget.rejected(entry, reasonIndex(reason));
        countDrop(reason);
    }

    // --- main gate ---------------------------------------------------------

    /**
     * Returns {@code true} if the particle should be ticked normally.
     * Returns {@code false} if the particle should be silently removed.
     * Caches the decision on the particle for subsequent ticks.
     */
    public static boolean shouldSpawn(Particle particle) {
        RuntimeConfig cfg = RuntimeConfig.current;
        // Returns true without caching a decision, so the particle is evaluated again on a later
        // tick.
        if (cfg == null || !cfg.active() || !Minecraft.m_91087_().m_18695_()) return true; // fail-open

        ParticleMetadata meta = (ParticleMetadata) particle;
        byte decision = meta.particull$getDecision();
        // 0 = pending, 1 = accepted, 2 = rejected
        if (decision != 0) return decision == 1;

        // Counted only on the first evaluation of each particle.
        totalChecked++;
        ParticleEntry entry = meta.particull$getEntry();
        if (entry == null) {
            // The entry is resolved lazily and stored so later lookups skip the catalog.
            entry = ParticleCatalog.direct(particle);
            if (entry != null) meta.particull$setEntry(entry);
        }

        // 1. Master kill switch
        if (cfg.killAll) return reject(meta, "KILL_ALL", entry);

        // 2. Effective rule & collapsed mode
        ParticleRule rule = effectiveRule(entry, cfg);
        RuleMode mode = rule.effectiveMode(cfg.legacyRules);

        if (mode == RuleMode.BLOCK) return reject(meta, "PER_TYPE_ZERO", entry);
        if (mode == RuleMode.UNTOUCHED) return accept(meta);

        // 3. DEFAULT mode: unknown, weather and safe-fallback particles pass;
        // the POTION preset applies to the rest.
        if (mode == RuleMode.DEFAULT) {
            if (entry == null || entry.weather || entry.safeFallback) return accept(meta);
            if (cfg.potionPreset && entry.registryId != null && TierResolver.isPotionParticle(entry.registryId))
                return reject(meta, "POTION", entry);
        }

        // 4. ACTIVE_LIMIT budget
        if (ParticleBudget.rejects(entry))
            return reject(meta, "ACTIVE_LIMIT", entry);

        // 5. Adaptive probability combination
        byte tier = entry == null ? TierResolver.TIER_NORMAL
                : (entry.registryFallback != null ? entry.registryFallback.tier : entry.tier);
        // Manual priority override: HIGH/LOW replace the tier.
        if (entry != null && entry.priority != ParticlePriority.DEFAULT) {
            tier = switch (entry.priority) {
                case HIGH -> TierResolver.TIER_CRITICAL;
                case LOW -> TierResolver.TIER_COSMETIC;
                default -> TierResolver.TIER_NORMAL;
            };
        }

        double p = cfg.density;
        if (cfg.dynamic) p *= FpsController.getFpsFactor();

        // Stays 0 unless the distance factor ran; the angle step then reuses it instead of a
        // second square root.
        double distance = 0;
        double dx = 0;
        double dy = 0;
        double dz = 0;
        // Angle culling only applies to short-lived particles (lifetime <= 20 ticks).
        if (AngleCuller.valid && (cfg.distance || (cfg.angle && meta.particull$getLifetime() <= 20))) {
            dx = meta.particull$getX() - AngleCuller.cameraX;
            dy = meta.particull$getY() - AngleCuller.cameraY;
            dz = meta.particull$getZ() - AngleCuller.cameraZ;
            double distSq = dx * dx + dy * dy + dz * dz;
            // Critical particles skip distance falloff unless distanceCritical is set. Within near
            // the factor would be 1, so it is skipped.
            if (cfg.distance && (tier != TierResolver.TIER_CRITICAL || cfg.distanceCritical) && distSq > cfg.nearSq) {
                distance = Math.sqrt(distSq);
                p *= distanceFactor(distance, cfg);
            }
            if (cfg.angle && meta.particull$getLifetime() <= 20) {
                if (distance == 0) distance = Math.sqrt(distSq);
                p *= AngleCuller.factor(dx, dy, dz, distance, meta.particull$getLifetime(), cfg);
            }
        }
        // OPTIMIZE mode: rule probability scales the adaptive result
        if (mode == RuleMode.OPTIMIZE) p *= rule.probability();

        // Tier-based gamma
        if (cfg.tiers && p > 0.0 && p < 1.0) {
            double gamma = switch (tier) {
                case TierResolver.TIER_CRITICAL -> cfg.gammaCritical;
                case TierResolver.TIER_COSMETIC -> cfg.gammaCosmetic;
                default -> cfg.gammaNormal;
            };
            if (gamma != 1.0) p = Math.pow(p, gamma);
        }

        // Clamp before the thresholds in case a factor pushed p outside 0..1.
        p = Math.max(0.0, Math.min(1.0, p));

        if (p >= 1.0) return accept(meta);
        if (p <= 0.0) return reject(meta, "P_ZERO", entry);

        // Stochastic gate
        if (ThreadLocalRandom.current().nextDouble() < p)
            return accept(meta);
        return reject(meta, "RNG", entry);
    }

    // --- helpers -----------------------------------------------------------

    private static ParticleRule effectiveRule(ParticleEntry entry, RuntimeConfig cfg) {
        if (entry == null) return ParticleRule.DEFAULT;
        // The entry's own rule wins; otherwise borrow the registry fallback's rule.
        if (entry.rule.effectiveMode(cfg.legacyRules) != RuleMode.DEFAULT) return entry.rule;
        ParticleEntry fb = entry.registryFallback;
        // The fb != entry check stops a self-linked entry from re-reading its own DEFAULT rule.
        if (fb != null && fb != entry
            && fb.rule.effectiveMode(cfg.legacyRules) != RuleMode.DEFAULT) return fb.rule;
        return ParticleRule.DEFAULT;
    }

    /** Smoothly blends 1.0 -> mid probability -> far probability between near, mid and far. */
    private static double distanceFactor(double dist, RuntimeConfig cfg) {
        // Distances below near give a negative t, which blend clamps to 0, yielding 1.0.
        if (dist <= cfg.mid) {
            // With near 8, mid 24, midProbability 0.75 and dist 16: t = 0.5, so the factor is
            // 0.875. The 1e-06 floor avoids division by zero when mid equals near.
            return blend(1.0, cfg.midProbability, (dist - cfg.near) / Math.max(1e-06, cfg.mid - cfg.near));
        }
        if (dist <= cfg.far) {
            return blend(cfg.midProbability, cfg.farProbability, (dist - cfg.mid) / Math.max(1e-06, cfg.far - cfg.mid));
        }
        return cfg.farProbability;
    }

    /** Smoothstep interpolation from a to b, t clamped to [0, 1]. */
    private static double blend(double a, double b, double t) {
        t = Math.max(0.0, Math.min(1.0, t));
        // Smoothstep 3t^2 - 2t^3: t = 0.25 gives weight 0.15625, with zero slope at both ends.
        return a + (b - a) * t * t * (3.0 - 2.0 * t);
    }

    private static boolean accept(ParticleMetadata meta) {
        meta.particull$setDecision((byte) 1);
        return true;
    }

    private static boolean reject(ParticleMetadata meta, String reason, ParticleEntry entry) {
        meta.particull$setDecision((byte) 2);
        totalDropped++;
        ParticleBudget.rejected(entry, reasonIndex(reason));
        countDrop(reason);
        return false;
    }

    private static void countDrop(String reason) {
        REASONS[reasonIndex(reason)]++;
    }

    private static int reasonIndex(String reason) {
        return switch (reason) {
            case "KILL_ALL" -> 0;
            case "POTION" -> 1;
            case "PER_TYPE_ZERO" -> 2;
            case "P_ZERO" -> 3;
            case "ACTIVE_LIMIT" -> 5;
            // RNG and any unlisted reason share slot 4; the slot numbers must match
            // droppedByReason.
            default -> 4; // RNG
        };
    }

    // --- stats -------------------------------------------------------------

    public static long getTotalChecked() { return totalChecked; }
    public static long getTotalDropped() { return totalDropped; }
    /** Accepted = checked minus dropped. */
    public static long getTotalAccepted() { return totalChecked - totalDropped; }

    /**
     * Keys map to REASONS slots 0..5 in order.
     */
    public static Map<String, Long> droppedByReason() {
        return Map.of(
                "global", REASONS[0],
                "potionPreset", REASONS[1],
                "typeRule", REASONS[2],
                "zeroProbability", REASONS[3],
                "adaptiveCombined", REASONS[4],
                "activeLimit", REASONS[5]);
    }

    /** Reset counters. */
    public static void resetStats() {
        totalDropped = 0;
        totalChecked = 0;
        Arrays.fill(REASONS, 0);
    }
}
