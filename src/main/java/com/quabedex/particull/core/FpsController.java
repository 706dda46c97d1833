/*
 * frame() adds up nanoseconds and frame counts between render calls, and clears them while the
 * game is paused or unfocused. tick() turns the average since the previous tick into an
 * exponential moving average of FPS. It then maps that average onto a spawn-keep factor between
 * minProbability and 1.0, measured against a target lowered by the FPS cap and, with vsync on, by
 * the refresh rate. The change per tick is limited by a slew step scaled to the elapsed time.
 * reset() restores all defaults, and tick() calls it whenever the feature is off or the game is
 * paused.
 */
package com.quabedex.particull.core;

import com.quabedex.particull.client.ClientPlatform;

import net.minecraft.client.Minecraft;

public final class FpsController {
    // Counters fed by frame(), consumed in tick()
    private static double fpsEma = 60.0;
    private static double fpsFactor = 1.0;
    private static long lastFrame;
    private static long lastTick, frameNanos, frames;
    private static boolean initialized;
    // Effective target used for the slope interpolation — see tick()
    private static double effectiveTarget;

    public static void frame(long now) {
        Minecraft mc = Minecraft.m_91087_();
        if(mc.m_91104_() || !mc.m_91302_()) {
            frames = 0; frameNanos = 0; lastFrame = 0; return;
        }
        if(lastFrame != 0L) {
            long frameTime = now - lastFrame;
            // A non-positive gap is skipped, so a repeated timestamp never adds a zero-time frame.
            if(frameTime > 0) { frameNanos += frameTime; frames++; }
        }
        lastFrame = now;
    }

    public static void tick() {
        RuntimeConfig cfg = RuntimeConfig.current;
        long now = System.nanoTime();
        if(cfg == null || !cfg.active() || !cfg.dynamic || cfg.targetFps <= 0) {
            reset(); return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if(mc.m_91104_()) { reset(); return; }
        if(!mc.m_91302_()) {
            frames = 0; frameNanos = 0; lastTick = 0; lastFrame = 0; return;
        }
        // The first tick assumes 50 ms. Longer gaps are clamped to 5 s so one stall cannot swing
        // the average too far.
        double dt = lastTick == 0 ? 0.05 : Math.max(0.0, Math.min(5.0, (now - lastTick) * 1.0e-9));
        lastTick = now;

        if(frameNanos > 0 && frames > 0) {
            double avg = frames * 1.0e9 / frameNanos;
            if(!initialized) { fpsEma = avg; initialized = true; }
            else {
                // alpha = 1 - exp(-dt/tau). For example, dt 0.05 s with tau 0.45 s gives about
                // 0.105.
                double a = 1.0 - Math.exp(-dt / cfg.tauSeconds);
                fpsEma += a * (avg - fpsEma);
            }
            frameNanos = 0; frames = 0;
        }
        if(!initialized) return;

        // Effective target = min(user target, render ceiling). Without this, a user
        // target above the render ceiling could never be reached and only the floor
        // boundary would ever engage the reduction.
        effectiveTarget = cfg.targetFps;
        int cap = ClientPlatform.fpsCap();
        // The limit is scaled by 0.96, so a 144 cap gives 138.24.
        if(cap > 0) effectiveTarget = Math.min(effectiveTarget, cap * 0.96);
        if(mc.f_91066_.m_231817_().m_231551_()) {
            // Only count refresh rate as ceiling when vsync actually caps the framerate.
            int hz = ClientPlatform.refreshRate();
            if(hz > 0) effectiveTarget = Math.min(effectiveTarget, hz * 0.96);
        }
        effectiveTarget = Math.max(1.0, effectiveTarget);

        double target = effectiveTarget * 0.97;
        // Example: target 60 and floor 30 with no cap give target 58.2 and floor 29.1. An EMA of
        // 43.65 then gives t = 0.5, unchanged by smoothstep, so desired = 0.15 + 0.85 * 0.5 =
        // 0.575.
        double floor = (double) cfg.floorFps / Math.max(1, cfg.targetFps);
        // Capping the ratio at 0.95 keeps the floor below the target, so the span stays positive.
        floor = Math.min(0.95, floor) * target;
        double span = Math.max(0.001, target - floor);
        double t = (fpsEma - floor) / span;
        t = Math.max(0.0, Math.min(1.0, t));
        // Smoothstep: extra flat at the top and bottom
        t = t * t * (3.0 - 2.0 * t);
        double desired = cfg.minProbability + (1.0 - cfg.minProbability) * t;
        // The step is scaled to the tick length: 0.04 per 50 ms allows 0.08 over a 100 ms tick.
        double maxStep = cfg.slewPer50ms * dt / 0.05;
        double delta = desired - fpsFactor;
        delta = Math.max(-maxStep, Math.min(maxStep, delta));
        fpsFactor += delta;
        // The final clamp keeps the factor within minProbability and 1.0 even if minProbability
        // changed since the last tick.
        fpsFactor = Math.max(cfg.minProbability, Math.min(1.0, fpsFactor));
    }

    public static double getFpsFactor() { return fpsFactor; }
    public static double getFpsEma() { return fpsEma; }
    public static double getEffectiveTarget() { return effectiveTarget; }

    public static void reset() {
        fpsEma = 60.0; fpsFactor = 1.0; frames = 0; frameNanos = 0; lastTick = 0; lastFrame = 0; initialized = false;
        effectiveTarget = 0.0;
    }
}
