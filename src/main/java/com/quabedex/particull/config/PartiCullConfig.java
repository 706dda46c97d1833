/*
 * Builds the client-side Forge config spec. The static initializer passes the Client constructor
 * to ForgeConfigSpec.Builder.configure, which runs every define call and returns both the value
 * holder and the finished spec. Options are grouped into TOML sections with push/pop. Numeric
 * bounds come from defineInRange, so values outside a range are corrected when the file loads.
 * Other code reads settings through the live handles on CLIENT once the spec is registered and
 * loaded.
 */
package com.quabedex.particull.config;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public class PartiCullConfig {
    /**
     * This constant is both the targetFps default below and the starting value of
     * detectedRefreshRateDefault.
     */
    public static final int STATIC_FALLBACK_DEFAULT_TARGET_FPS = 60;

    public static final ForgeConfigSpec CLIENT_SPEC;
    public static final Client CLIENT;

    /**
     * The field is plain and mutable, and starts at the 60 fallback. The targetFps definition uses
     * the constant, not this field.
     */
    public static int detectedRefreshRateDefault = STATIC_FALLBACK_DEFAULT_TARGET_FPS;

    static {
        // configure builds the holder first, so every handle exists before the spec is finished.
        // In the pair, the left side is the holder and the right side is the spec.
        final Pair<Client, ForgeConfigSpec> pair = new ForgeConfigSpec.Builder().configure(Client::new);
        CLIENT_SPEC = pair.getRight();
        CLIENT = pair.getLeft();
    }

    /**
     * Each field is a handle into the spec. Calling get() returns the value currently loaded, not
     * a copy made at construction.
     */
    public static class Client {
        public final ForgeConfigSpec.BooleanValue modEnabled, disableAllParticles, debugMode;
        public final ForgeConfigSpec.DoubleValue densityFactor;
        public final ForgeConfigSpec.BooleanValue dynamicFpsEnabled;
        public final ForgeConfigSpec.IntValue targetFps, floorFps, fpsEmaTauMs, reductionSpeed;
        public final ForgeConfigSpec.DoubleValue minProbability, probSlewPerTick;
        public final ForgeConfigSpec.BooleanValue distanceEnabled;
        public final ForgeConfigSpec.DoubleValue nearBlocks, midBlocks, farBlocks, midProbability, farProbability;
        public final ForgeConfigSpec.BooleanValue distanceAffectCritical;
        public final ForgeConfigSpec.BooleanValue tiersEnabled;
        public final ForgeConfigSpec.DoubleValue gammaCritical, gammaNormal, gammaCosmetic;
        public final ForgeConfigSpec.BooleanValue perTypeEnabled;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> perTypeRules;
        public final ForgeConfigSpec.BooleanValue disablePotionParticles;
        public final ForgeConfigSpec.BooleanValue angleCullingEnabled;
        public final ForgeConfigSpec.DoubleValue fovMarginPercent, behindCameraProbability;
        public final ForgeConfigSpec.BooleanValue disableAllMixins, logDrops;

        public Client(ForgeConfigSpec.Builder b) {
            // A comment before push attaches to the section itself. Each push must be closed by
            // pop, otherwise later keys would nest inside this section.
            b.comment("=== PartiCull V2 ===").push("Master");
            modEnabled = b.comment("Global on/off").define("modEnabled", true);
            disableAllParticles = b.comment("Hard kill: no particles at all").define("disableAllParticles", false);
            debugMode = b.comment("Verbose debug logging + stats every 10s").define("debugMode", false);
            b.pop();

            b.push("Pipeline");
            // With the range 0.0 to 1.0, this dial can only lower density, never raise it above
            // vanilla.
            densityFactor = b.comment("Manual density dial (0.0-1.0). 1.0 = vanilla density.")
                    .defineInRange("densityFactor", 1.0, 0.0, 1.0);
            b.pop();

            b.push("DynamicFPS");
            dynamicFpsEnabled = b.comment("FPS-reactive spawn reduction").define("enabled", true);
            // Zero is inside the allowed range, so the spec itself does not rule out a target of
            // 0.
            targetFps = b.comment("Target FPS - below this, reduction kicks in. Auto-detected on first launch.")
                    .defineInRange("targetFps", STATIC_FALLBACK_DEFAULT_TARGET_FPS, 0, 360);
            // floorFps and targetFps are range-checked separately, so the spec accepts a floor
            // above the target.
            floorFps = b.comment("Floor FPS - at this level, max reduction applies")
                    .defineInRange("floorFps", 30, 0, 360);
            minProbability = b.comment("Min spawn probability at floor FPS")
                    .defineInRange("minProbability", 0.15, 0.0, 1.0);
            // Values are in milliseconds and clamped to 50 to 5000.
            fpsEmaTauMs = b.comment("EMA smoothing tau in ms (higher = smoother, slower)")
                    .defineInRange("fpsEmaTauMs", 450, 50, 5000);
            // The lower bound of 0.001 keeps the per-tick change from being set to zero.
            probSlewPerTick = b.comment("Max probability change per tick (slew limiter)")
                    .defineInRange("probSlewPerTick", 0.04, 0.001, 1.0);
            reductionSpeed = b.comment("Reduction speed (0-10) set on the legacy options screen")
                    .defineInRange("reductionSpeed", 5, 0, 10);
            b.pop();

            b.push("Distance");
            distanceEnabled = b.comment("Distance-based spawn reduction").define("enabled", true);
            // Each radius has its own upper bound (128, 256, 512), and nothing here enforces near
            // <= mid <= far.
            nearBlocks = b.comment("Near radius - full probability").defineInRange("nearBlocks", 8.0, 0.0, 128.0);
            midBlocks = b.comment("Mid radius - reduced probability").defineInRange("midBlocks", 24.0, 0.0, 256.0);
            farBlocks = b.comment("Far radius - heavy reduction").defineInRange("farBlocks", 48.0, 0.0, 512.0);
            // midProbability and farProbability are also independent, so a far value above the mid
            // value is accepted.
            midProbability = b.comment("Probability at mid boundary").defineInRange("midProbability", 0.75, 0.0, 1.0);
            farProbability = b.comment("Probability at far boundary").defineInRange("farProbability", 0.30, 0.0, 1.0);
            distanceAffectCritical = b.comment("Apply distance to Critical-tier particles?")
                    .define("affectCritical", false);
            b.pop();

            b.push("Tiers");
            tiersEnabled = b.comment("Smart priority tier system").define("enabled", true);
            // All three gammas share the range 0.01 to 5.0. The lower bound keeps a gamma from
            // being zero.
            gammaCritical = b.comment("Gamma for Critical (<1 = resistant to culling)")
                    .defineInRange("gammaCritical", 0.45, 0.01, 5.0);
            gammaNormal = b.comment("Gamma for Normal (1.0 = neutral)")
                    .defineInRange("gammaNormal", 1.0, 0.01, 5.0);
            gammaCosmetic = b.comment("Gamma for Cosmetic (>1 = culled aggressively)")
                    .defineInRange("gammaCosmetic", 1.8, 0.01, 5.0);
            b.pop();

            b.push("PerType");
            perTypeEnabled = b.comment("Per-particle-type spawn control").define("enabled", true);
            // The validator only checks that each entry is a String, so a malformed
            // 'modid:particle=probability' rule still passes load. ArrayList::new makes the
            // default an empty list.
            perTypeRules = b.comment("Rules: 'modid:particle=probability'. Example: 'minecraft:smoke=0.3'")
                    .defineListAllowEmpty(List.of("rules"), ArrayList::new, obj -> obj instanceof String);
            b.pop();

            b.push("Presets");
            disablePotionParticles = b.comment("Disable entity_effect / ambient_entity_effect")
                    .define("disablePotionParticles", false);
            b.pop();

            b.push("AngleCulling");
            angleCullingEnabled = b.comment("Cull particles behind the camera").define("enabled", true);
            // The 0 to 100 range caps the widening at double the cone.
            fovMarginPercent = b.comment("Extra margin beyond FOV (%). 20 = 20% wider cone.")
                    .defineInRange("fovMarginPercent", 20.0, 0.0, 100.0);
            behindCameraProbability = b.comment("Spawn probability for particles behind camera")
                    .defineInRange("behindCameraProbability", 0.05, 0.0, 1.0);
            b.pop();

            b.push("Compat");
            disableAllMixins = b.comment("EMERGENCY: makes all mixins no-op (mod does nothing)").define("disableAllMixins", false);
            // The 10-second limit is the cadence described here; this option only declares the
            // switch.
            logDrops = b.comment("Log aggregate decision/drop counters at most once every 10 seconds").define("logDrops", false);
            b.pop();
        }
    }
}
