/*
 * Binds each editable client setting to its Forge config value as a UiOption. Each option carries
 * a key, a kind, a min and a max, a reader that returns the spec's current value and a writer that
 * sets it. ClientState.apply reads old values through the readers, passes new ones through
 * normalize and writes them back, rolling back on failure.
 */
package com.quabedex.particull.client;

import com.quabedex.particull.config.PartiCullConfig;
import com.quabedex.particull.rules.UiOption;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ClientOptions {

    private static UiOption bool(String key, ForgeConfigSpec.BooleanValue spec) {
        // The writer casts to Boolean, so any other value type throws ClassCastException; 0 and 1
        // are only nominal bounds.
        return new UiOption(key, UiOption.Kind.BOOLEAN, 0.0, 1.0, spec::get, value -> spec.set((Boolean) value));
    }

    private static UiOption integer(String key, ForgeConfigSpec.IntValue spec, int min, int max) {
        // The writer accepts any Number and truncates it with intValue, so a Double 59.9 is set as
        // 59.
        return new UiOption(key, UiOption.Kind.INTEGER, min, max, spec::get,
                value -> spec.set(((Number) value).intValue()));
    }

    private static UiOption decimal(String key, ForgeConfigSpec.DoubleValue spec, double min, double max) {
        return new UiOption(key, UiOption.Kind.DOUBLE, min, max, spec::get,
                value -> spec.set(((Number) value).doubleValue()));
    }

    /**
     * Builds a new immutable list on each call, reading PartiCullConfig.CLIENT at that moment. The
     * bounds given here go to the UI option and are separate from whatever the spec itself
     * enforces. For example, targetFps and floorFps both span 0–360, and probSlewPerTick starts at
     * 0.001 rather than 0.
     */
    public static List<UiOption> all() {
        PartiCullConfig.Client client = PartiCullConfig.CLIENT;
        return List.of(
                bool("modEnabled", client.modEnabled),
                bool("disableAllParticles", client.disableAllParticles),
                decimal("densityFactor", client.densityFactor, 0.0, 1.0),
                bool("dynamicFpsEnabled", client.dynamicFpsEnabled),
                integer("targetFps", client.targetFps, 0, 360),
                integer("floorFps", client.floorFps, 0, 360),
                decimal("minProbability", client.minProbability, 0.0, 1.0),
                integer("fpsEmaTauMs", client.fpsEmaTauMs, 50, 5000),
                decimal("probSlewPerTick", client.probSlewPerTick, 0.001, 1.0),
                bool("distanceEnabled", client.distanceEnabled),
                decimal("nearBlocks", client.nearBlocks, 0.0, 128.0),
                decimal("midBlocks", client.midBlocks, 0.0, 256.0),
                decimal("farBlocks", client.farBlocks, 0.0, 512.0),
                decimal("midProbability", client.midProbability, 0.0, 1.0),
                decimal("farProbability", client.farProbability, 0.0, 1.0),
                bool("distanceAffectCritical", client.distanceAffectCritical),
                bool("tiersEnabled", client.tiersEnabled),
                decimal("gammaCritical", client.gammaCritical, 0.01, 5.0),
                decimal("gammaNormal", client.gammaNormal, 0.01, 5.0),
                decimal("gammaCosmetic", client.gammaCosmetic, 0.01, 5.0),
                bool("perTypeEnabled", client.perTypeEnabled),
                bool("disablePotionParticles", client.disablePotionParticles),
                bool("angleCullingEnabled", client.angleCullingEnabled),
                decimal("fovMarginPercent", client.fovMarginPercent, 0.0, 100.0),
                decimal("behindCameraProbability", client.behindCameraProbability, 0.0, 1.0),
                bool("disableAllMixins", client.disableAllMixins),
                bool("debugMode", client.debugMode),
                bool("logDrops", client.logDrops));
    }
}
