/*
 * Builds an immutable snapshot of the client config. Each refresh reads every setting once, clamps
 * numbers into fixed ranges and precomputes derived values. It then publishes the whole object
 * through a volatile static, so a reader such as SpawnGate gets one consistent view per call.
 * Until refresh first runs, current is null, and both SpawnGate gates treat that as inactive and
 * let particles through.
 */
package com.quabedex.particull.core;

import com.quabedex.particull.config.PartiCullConfig;

/**
 * Immutable snapshot of the client particle config, with values clamped and
 * derived fields computed once per refresh.
 */
public final class RuntimeConfig {
    /**
     * Replaced as a whole by refresh, since every field is final; callers read it once into a
     * local, as SpawnGate does, so all values come from one snapshot.
     */
    public static volatile RuntimeConfig current;

    public final boolean enabled;
    public final boolean killAll;
    public final boolean dynamic;
    public final boolean distance;
    public final boolean distanceCritical;
    public final boolean tiers;
    public final boolean legacyRules;
    public final boolean potionPreset;
    public final boolean angle;
    public final boolean emergency;
    public final boolean debug;
    public final boolean logDrops;

    public final int targetFps;
    public final int floorFps;
    public final double density;
    public final double minProbability;
    public final double tauSeconds;
    public final double slewPer50ms;

    public final double near;
    public final double mid;
    public final double far;
    /** near squared, compared against squared distances. */
    public final double nearSq;
    public final double midProbability;
    public final double farProbability;

    public final double gammaCritical;
    public final double gammaNormal;
    public final double gammaCosmetic;
    public final double fovMargin;
    public final double behindProbability;

    /** Reads the config and computes all derived fields. */
    private RuntimeConfig(PartiCullConfig.Client c) {
        enabled = c.modEnabled.get();
        killAll = c.disableAllParticles.get();
        dynamic = c.dynamicFpsEnabled.get();
        distance = c.distanceEnabled.get();
        distanceCritical = c.distanceAffectCritical.get();
        tiers = c.tiersEnabled.get();
        legacyRules = c.perTypeEnabled.get();
        potionPreset = c.disablePotionParticles.get();
        angle = c.angleCullingEnabled.get();
        emergency = c.disableAllMixins.get();
        debug = c.debugMode.get();
        logDrops = c.logDrops.get();

        targetFps = Math.max(0, Math.min(360, c.targetFps.get()));
        // Capped by targetFps, so the floor never exceeds the target; for example, target 60 with
        // floor 90 gives a floor of 60.
        floorFps = Math.max(0, Math.min(targetFps, c.floorFps.get()));
        density = number(c.densityFactor.get(), 0.0, 1.0, 1.0);
        minProbability = number(c.minProbability.get(), 0.0, 1.0, 0.15);
        // The config holds milliseconds, so 450 ms becomes 0.45 s before it is clamped to the 0.05
        // to 5 s range.
        tauSeconds = number(c.fpsEmaTauMs.get() / 1000.0, 0.05, 5.0, 0.45);
        slewPer50ms = number(c.probSlewPerTick.get(), 0.001, 1.0, 0.04);

        near = number(c.nearBlocks.get(), 0.0, 512.0, 8.0);
        // Mid and far are raised to at least the bound before them, keeping near <= mid <= far.
        // For example, near 30 with mid 20 gives mid 30, so the divisor in distanceFactor falls to
        // its 1e-06 guard.
        mid = Math.max(near, number(c.midBlocks.get(), 0.0, 512.0, 24.0));
        far = Math.max(mid, number(c.farBlocks.get(), 0.0, 512.0, 48.0));
        nearSq = near * near;
        midProbability = number(c.midProbability.get(), 0.0, 1.0, 0.75);
        farProbability = number(c.farProbability.get(), 0.0, 1.0, 0.30);

        gammaCritical = number(c.gammaCritical.get(), 0.01, 5.0, 0.45);
        gammaNormal = number(c.gammaNormal.get(), 0.01, 5.0, 1.0);
        gammaCosmetic = number(c.gammaCosmetic.get(), 0.01, 5.0, 1.8);
        fovMargin = number(c.fovMarginPercent.get(), 0.0, 100.0, 20.0);
        behindProbability = number(c.behindCameraProbability.get(), 0.0, 1.0, 0.05);
    }

    /** Clamps to [min, max]; non-finite values use the fallback. */
    private static double number(double value, double min, double max, double fallback) {
        // NaN or infinity takes the fallback, and finite values are clamped; for example, 1.7
        // against [0, 1] gives 1.0.
        return Double.isFinite(value) ? Math.max(min, Math.min(max, value)) : fallback;
    }

    public static void refresh() {
        current = new RuntimeConfig(PartiCullConfig.CLIENT);
    }

    /**
     * Emergency overrides enabled; if either makes this false, blockBeforeCreate drops nothing and
     * shouldSpawn accepts everything.
     */
    public boolean active() { return enabled && !emergency; }
}
