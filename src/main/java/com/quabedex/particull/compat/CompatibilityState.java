/*
 * Holds the detected-mod flags as volatile statics so any thread reads the values written at mixin
 * load. notice() turns them into the advice text shown to players.
 */
package com.quabedex.particull.compat;

public final class CompatibilityState {
    // Set in PartiCullMixinPlugin#onLoad
    public static volatile boolean asyncParticles;
    public static volatile boolean particleCore;

    public static final String ASYNC_CENSUS_REASON =
        "AsyncParticles owns asynchronous/GPU particle storage. PartiCull's active census, N limiter " +
        "and render caches are disabled before mixin application. Client-thread spawn rules remain active; " +
        "off-thread additions are left to AsyncParticles. Added/drop counts cover the client thread only.";

    /** Compatibility advice for a detected particle mod, or an empty string. */
    public static String notice() {
        // AsyncParticles is checked first, so when both mods are present only its message is
        // returned.
        if(asyncParticles) return ASYNC_CENSUS_REASON;
        if(particleCore) return
            "Particle Core also applies its own render culling and per-sheet particle limits. " +
            "Always preserve bypasses PartiCull only; Particle Core settings still apply.";
        // An empty string means no known particle mod was detected.
        return "";
    }
}
