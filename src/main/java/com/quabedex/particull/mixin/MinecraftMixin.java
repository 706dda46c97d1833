/*
 * Hooks the client's close and the end of every runTick. On close, if a runtime config exists, it
 * cancels any benchmark and saves particle discovery. At each frame end with no level, no player,
 * or a pause, it resets FPS and angle state and cancels a running benchmark with a reason.
 * Otherwise it refreshes the angle cache and feeds one nanoTime timestamp to the FPS controller
 * and the benchmark.
 */
package com.quabedex.particull.mixin;

import com.quabedex.particull.core.AngleCuller;
import com.quabedex.particull.core.BenchmarkRunner;
import com.quabedex.particull.core.FpsController;
import com.quabedex.particull.core.ParticleCatalog;
import com.quabedex.particull.core.RuntimeConfig;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class MinecraftMixin {
    @Inject(method = "close", at = @At("HEAD"))
    private void particull$saveOnClose(CallbackInfo ci) {
        if (RuntimeConfig.current != null) {
            BenchmarkRunner.cancel("CLIENT_CLOSED");
            ParticleCatalog.saveDiscovery();
        }
    }

    @Inject(method = "runTick", at = @At("RETURN"))
    private void particull$frameBoundary(boolean renderLevel, CallbackInfo ci) {
        Minecraft mc = (Minecraft) (Object) this;
        // Without a level or a player, or when paused, reset and cancel any running benchmark
        // instead of recording frames. Only a pause in a world with a player reports PAUSED.
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.m_91104_()) {
            FpsController.reset();
            AngleCuller.reset();
            if (BenchmarkRunner.isRunning()) {
                BenchmarkRunner.cancel(mc.f_91073_ == null || mc.f_91074_ == null ? "WORLD_LEFT" : "PAUSED");
            }
            return;
        }

        RuntimeConfig c = RuntimeConfig.current;
        boolean active = c != null && c.active();
        if (active && (c.distance || c.angle)) AngleCuller.updateCache();
        // && binds tighter than ||, so this reads (active && dynamic) || running. A running
        // benchmark therefore still gets frames while the mod is inactive, and both consumers
        // share one timestamp.
        if (active && c.dynamic || BenchmarkRunner.isRunning()) {
            long now = System.nanoTime();
            if (active && c.dynamic) FpsController.frame(now);
            BenchmarkRunner.frame(now);
        }
    }
}
