package com.quabedex.particull.rules;

import java.util.List;

/** Order of the General tab: the primary option keys, then the advanced sections. */
public final class MenuLayout {
    /** A titled group of option keys; title is a translation key. */
    public record Section(String title, List<String> keys) {}

    public static final List<String> PRIMARY = List.of(
            "modEnabled", "densityFactor", "dynamicFpsEnabled", "targetFps",
            "disablePotionParticles", "angleCullingEnabled");

    /**
     * Every other ClientOptions key, grouped like PartiCullConfig's sections. Pipeline and
     * Presets are left out because their only keys are primary.
     */
    public static final List<Section> ADVANCED = List.of(
            new Section("particull.section.master", List.of("disableAllParticles", "debugMode")),
            new Section("particull.section.dynamic_fps",
                    List.of("floorFps", "minProbability", "fpsEmaTauMs", "probSlewPerTick")),
            new Section("particull.section.distance", List.of("distanceEnabled", "nearBlocks", "midBlocks",
                    "farBlocks", "midProbability", "farProbability", "distanceAffectCritical")),
            new Section("particull.section.tiers",
                    List.of("tiersEnabled", "gammaCritical", "gammaNormal", "gammaCosmetic")),
            new Section("particull.section.per_type", List.of("perTypeEnabled")),
            new Section("particull.section.angle_culling", List.of("fovMarginPercent", "behindCameraProbability")),
            new Section("particull.section.compat", List.of("disableAllMixins", "logDrops")));
}
