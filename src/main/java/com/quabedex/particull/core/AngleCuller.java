package com.quabedex.particull.core;

import com.quabedex.particull.client.ClientPlatform;

import net.minecraft.client.Minecraft;

public final class AngleCuller {
    public static double cameraX, cameraY, cameraZ;
    public static boolean valid;

    // Look direction and cosine of the culling cone half-angle
    private static double lookX, lookY, lookZ, threshold;

    /**
     * When the world, player, config or camera is missing, the cache is marked invalid and factor
     * keeps every particle.
     */
    public static void updateCache() {
        Minecraft mc = Minecraft.m_91087_();
        RuntimeConfig cfg = RuntimeConfig.current;
        if(mc.f_91073_ == null || mc.f_91074_ == null || cfg == null) { valid = false; return; }

        if(!ClientPlatform.captureCamera()) { valid = false; return; }
        // threshold is recomputed only while angle culling is on. The cache still becomes valid
        // when it is off.
        if(cfg.angle) {
            // max(1, height) avoids dividing by zero when the framebuffer height is 0.
            double aspect = (double)mc.m_91268_().m_85441_() / Math.max(1, mc.m_91268_().m_85442_());
            double vertical = Math.toRadians(mc.f_91066_.m_231837_().m_231551_()) * 0.5;
            // Widens the vertical half-FOV to the half-angle of the screen diagonal. At 70° and
            // 16:9: atan(tan 35° * sqrt(1 + 3.16)) ≈ 55°.
            double horizontal = Math.atan(Math.tan(vertical) * Math.sqrt(1d + aspect * aspect));
            // A 20% margin turns 55° into 66°, so threshold ≈ 0.41. Clamping at π means a very
            // wide cone gives cos = -1 and keeps everything.
            threshold = Math.cos(Math.min(Math.PI, horizontal * (1d + cfg.fovMargin / 100d)));
        }
        valid = true;
    }

    /** Stores the current camera position and look direction. */
    public static void camera(double x, double y, double z, double lx, double ly, double lz) {
        cameraX = x; cameraY = y; cameraZ = z;
        lookX = lx; lookY = ly; lookZ = lz;
    }

    /** Returns the spawn-keep factor: 1.0 in front, behindProbability behind. dx/dy/dz not normalized. */
    public static double factor(double dx, double dy, double dz, double distance,
                                int maxAge, RuntimeConfig cfg) {
        // Within 2 blocks the result is always 1.0, which also keeps the division below away from
        // near-zero distances.
        if(!valid || maxAge > 20 || distance < 2.0) return 1.0;
        // Angle test is spawn-area only: long-lived particles may drift
        // far and should not be dropped for orientation.

        double dot = (dx * lookX + dy * lookY + dz * lookZ) / distance;
        return dot >= threshold ? 1.0 : cfg.behindProbability;
    }

    public static void reset() { valid = false; }
}
