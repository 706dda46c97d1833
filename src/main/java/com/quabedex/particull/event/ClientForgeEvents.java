/*
 * Client-side Forge bus handlers that run PartiCull's per-tick housekeeping and register its chat
 * commands. At the end of each client tick, the handler first drains the settings hotkey. It then
 * detects a level switch by reference and resets the FPS, angle, spawn-stat and budget state. When
 * both a player and a level exist, it ticks the budget, refreshes the runtime config and drives
 * the FPS controller and angle cache, and logs decision stats every ten seconds. The /particull
 * command offers bench, stats, on and off, and on and off write the config before reapplying it.
 */
package com.quabedex.particull.event;

import com.quabedex.particull.PartiCull;
import com.quabedex.particull.client.ClientBootstrap;
import com.quabedex.particull.config.PartiCullConfig;
import com.quabedex.particull.core.AngleCuller;
import com.quabedex.particull.core.BenchmarkRunner;
import com.quabedex.particull.core.FpsController;
import com.quabedex.particull.core.ParticleBudget;
import com.quabedex.particull.core.ParticleCatalog;
import com.quabedex.particull.core.RuntimeConfig;
import com.quabedex.particull.core.SpawnGate;
import com.quabedex.particull.screen.PartiCullConfigScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class ClientForgeEvents {
    // Operational/runtime events stay on Forge's bus.
    @Mod.EventBusSubscriber(modid = "particull",
            bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static class ForgeEvents {
        /**
         * Last seen level, compared by reference each tick to detect a switch or an exit.
         */
        private static Object previousLevel = null;
        /**
         * System.nanoTime of the last stats log line, compared against a ten-second interval.
         */
        private static long lastLog = 0L;

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Client ticks fire in both START and END phases, so this return makes the body run
            // once per tick.
            if (event.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();

            // Always consume our hotkey, even when the mod is disabled
            while (ClientBootstrap.OPEN_SETTINGS.m_90859_()) {
                // The guard keeps repeated presses from stacking the screen on itself, and the
                // current screen is passed to the constructor.
                if (!(mc.f_91080_ instanceof PartiCullConfigScreen)) {
                    mc.m_91152_(new PartiCullConfigScreen(mc.f_91080_));
                }
            }

            // A new level object or a switch to null both count as a change. Discovery is saved
            // only when a previous level existed, so the first join saves nothing, and the
            // benchmark is cancelled only when the new level is null.
            if (mc.f_91073_ != previousLevel) {
                if (previousLevel != null) ParticleCatalog.saveDiscovery();
                if (mc.f_91073_ == null) BenchmarkRunner.cancel("WORLD_LEFT");
                previousLevel = mc.f_91073_;
                FpsController.reset();
                AngleCuller.reset();
                SpawnGate.resetStats();
                ParticleBudget.worldChanged();
            }
            // Everything below needs both a player and a level.
            if (mc.f_91074_ == null || mc.f_91073_ == null) return;
            // The budget ticks before the config refresh, and even when the mod is inactive or
            // paused.
            ParticleBudget.clientTick();
            // Refresh runs after the null checks and the budget tick, so the snapshot read next is
            // the freshly refreshed one.
            RuntimeConfig.refresh();
            RuntimeConfig c = RuntimeConfig.current;
            PartiCull.DEBUG = c.debug;
            // The FPS controller resets while inactive or paused, so it restarts from a clean
            // state on resume.
            if (!c.active() || mc.m_91104_()) {
                FpsController.reset();
                return;
            }

            // Reached only while the mod is active and the game is unpaused.
            FpsController.tick();
            if (c.distance || c.angle) {
                // The cache is rebuilt here only when marked invalid, and MinecraftMixin also
                // rebuilds it on every unpaused frame under the same flags.
                if (!AngleCuller.valid) AngleCuller.updateCache();
            }

            if (c.debug || c.logDrops) {
                long now = System.nanoTime();
                // 10_000_000_000 ns is ten seconds. For example, with lastLog at 12e9 and now at
                // 15e9 nothing is logged, and the next log waits until now reaches 22e9.
                if (now - lastLog >= 10_000_000_000L) {
                    lastLog = now;
                    PartiCull.LOGGER.info(
                            "PartiCull decisions={} allowed={} dropped={} reasons={} fpsEma={} factor={} target={}",
                            SpawnGate.getTotalChecked(),
                            SpawnGate.getTotalAccepted(),
                            SpawnGate.getTotalDropped(),
                            SpawnGate.droppedByReason(),
                            FpsController.getFpsEma(),
                            FpsController.getFpsFactor(),
                            FpsController.getEffectiveTarget());
                }
            }
        }

        @SubscribeEvent
        public static void commands(RegisterClientCommandsEvent event) {
            // Registers the four literal subcommands, and each handler returns 1 as its result
            // count.
            event.getDispatcher().register(
                Commands.m_82127_("particull")
                    .then(Commands.m_82127_("bench").executes(ctx -> {
                        BenchmarkRunner.start();
                        return 1;
                    }))
                    .then(Commands.m_82127_("stats").executes(ctx -> {
                        BenchmarkRunner.printStats();
                        return 1;
                    }))
                    .then(Commands.m_82127_("on").executes(ctx -> { toggle(true); return 1; }))
                    .then(Commands.m_82127_("off").executes(ctx -> { toggle(false); return 1; }))
            );
        }

        /**
         * Writes the enabled flag to the config and reapplies it. Chat feedback is shown only when
         * a player exists.
         */
        private static void toggle(boolean enabled) {
            // The config value is written before ClientBootstrap.refresh is called, so that call
            // runs with the new flag already stored.
            PartiCullConfig.CLIENT.modEnabled.set(enabled);
            ClientBootstrap.refresh();
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null) {
                mc.f_91074_.m_5661_(
                    Component.m_237115_(enabled ? "particull.enabled" : "particull.disabled"), false);
            }
        }
    }

}
