/*
 * Registers a per-tick handler and a /particull client command tree with Fabric's client events.
 * The tick handler runs refresh-rate detection once on its first call. While field_1724 or
 * field_1687 is null it resets FpsController and SpawnGate stats. Otherwise it advances
 * BenchmarkRunner and, when the mod is enabled, FpsController and AngleCuller, logging SpawnGate
 * drop rates every 200 ticks in debug mode. The on and off subcommands change and save the shared
 * modEnabled config value, which the tick handler reads on its next run.
 */
package com.quabedex.particull.event;

import com.quabedex.particull.PartiCull;
import com.quabedex.particull.config.PartiCullConfig;
import com.quabedex.particull.core.AngleCuller;
import com.quabedex.particull.core.BenchmarkRunner;
import com.quabedex.particull.core.FpsController;
import com.quabedex.particull.core.SpawnGate;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Fabric client events: tick loop, /particull commands.
 */
public class ClientFabricEvents {

    /**
     * Counts only ticks that reach the enabled path, so the 200-tick stats interval pauses while
     * the mod is off or field_1724 or field_1687 is null.
     */
    private static int tickCounter = 0;
    /**
     * Cleared on the first tick, so detectRefreshRate is attempted only once; if method_22683
     * returns null at that moment, no later attempt follows.
     */
    private static boolean firstTick = true;

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (firstTick) {
                firstTick = false;
                detectRefreshRate();
            }

            // Every tick with either field null resets both components and returns before anything
            // else runs, including BenchmarkRunner.
            if (client.field_1724 == null || client.field_1687 == null) {
                FpsController.reset();
                SpawnGate.resetStats();
                return;
            }

            // Runs before the enabled check, so a benchmark keeps advancing while modEnabled is
            // false.
            BenchmarkRunner.tick();

            if (!PartiCullConfig.CLIENT.modEnabled.get()) return;

            // Copied from config each tick, so a debugMode change takes effect on the next tick.
            PartiCull.DEBUG = PartiCullConfig.CLIENT.debugMode.get();

            FpsController.tick();
            if (PartiCullConfig.CLIENT.angleCullingEnabled.get()) AngleCuller.updateCache();

            tickCounter++;
            if (PartiCull.DEBUG && tickCounter % 200 == 0) {
                long checked = SpawnGate.getTotalChecked();
                long dropped = SpawnGate.getTotalDropped();
                // Guarded against zero checked; for example, 50 dropped of 400 checked gives
                // 12.5%.
                double rate = checked > 0 ? 100.0 * dropped / checked : 0;
                PartiCull.LOGGER.info(
                        "[PartiCull:Stats] checked={} dropped={} rate={}% fpsEma={} fpsFactor={}",
                        checked, dropped, String.format("%.1f", rate),
                        String.format("%.1f", FpsController.getFpsEma()),
                        String.format("%.3f", FpsController.getFpsFactor()));
            }
        });

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(
                    ClientCommandManager.literal("particull")
                            .then(ClientCommandManager.literal("bench")
                                    .executes(ctx -> { BenchmarkRunner.start(); return 1; }))
                            .then(ClientCommandManager.literal("stats")
                                    .executes(ctx -> { BenchmarkRunner.printStats(); return 1; }))
                            .then(ClientCommandManager.literal("on")
                                    .executes(ctx -> {
                                        PartiCullConfig.CLIENT.modEnabled.set(true);
                                        PartiCullConfig.CLIENT_SPEC.save();
                                        msg("\u00a7a[PartiCull] Mod ENABLED");
                                        PartiCull.LOGGER.info("[PartiCull] Toggled ON via command");
                                        return 1;
                                    }))
                            .then(ClientCommandManager.literal("off")
                                    .executes(ctx -> {
                                        PartiCullConfig.CLIENT.modEnabled.set(false);
                                        PartiCullConfig.CLIENT_SPEC.save();
                                        // Only the off command clears SpawnGate stats; on leaves
                                        // the counters as they were.
                                        SpawnGate.resetStats();
                                        msg("\u00a7c[PartiCull] Mod DISABLED");
                                        PartiCull.LOGGER.info("[PartiCull] Toggled OFF via command");
                                        return 1;
                                    }))
            );
            PartiCull.LOGGER.info("[PartiCull] Commands: /particull bench|stats|on|off");
        });
    }

    private static void detectRefreshRate() {
        class_310 mc = class_310.method_1551();
        if (mc.method_22683() != null) {
            int refreshRate = mc.method_22683().method_22092();
            // Clamp to 30..360; fall back to 60 when the reported rate is unusable.
            int sanitized = refreshRate <= 0 ? PartiCullConfig.STATIC_FALLBACK_DEFAULT_TARGET_FPS
                    : Math.max(30, Math.min(refreshRate, 360));
            // For example, raw 144 stays 144, raw 500 becomes 360, raw 24 becomes 30, and raw 0 or
            // below takes STATIC_FALLBACK_DEFAULT_TARGET_FPS.
            PartiCullConfig.detectedRefreshRateDefault = sanitized;
            PartiCull.LOGGER.info("[PartiCull V2] Monitor refresh: raw={} sanitized={}", refreshRate, sanitized);
            // targetFps is replaced only while it still equals the static fallback, so any other
            // configured value is kept, though a value deliberately set equal to the fallback is
            // also overwritten.
            if (PartiCullConfig.CLIENT.targetFps.get() == PartiCullConfig.STATIC_FALLBACK_DEFAULT_TARGET_FPS) {
                PartiCullConfig.CLIENT.targetFps.set(sanitized);
                PartiCullConfig.CLIENT_SPEC.save();
                PartiCull.LOGGER.info("[PartiCull V2] Auto-set targetFPS={}", sanitized);
            }
        }
    }

    /**
     * Shows text only when field_1724 is non-null; otherwise the message is dropped, while the
     * command still logs and returns 1.
     */
    private static void msg(String text) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470(text), false);
    }
}
