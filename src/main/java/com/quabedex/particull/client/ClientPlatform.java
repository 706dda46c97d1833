package com.quabedex.particull.client;

import com.quabedex.particull.core.AngleCuller;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

import org.joml.Vector3f;

/** Forge-specific client adapters. */
public final class ClientPlatform {
    public static Path configDir() { return FMLPaths.CONFIGDIR.get(); }

    public static List<ModInfo> mods() {
        return ModList.get().getMods().stream()
                .map(mod -> new ModInfo(mod.getModId(), mod.getDisplayName(),
                        mod.getOwningFile().getFile().getFilePath().getFileName().toString())).toList();
    }

    public static boolean captureCamera() {
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        // Returns false without calling AngleCuller when this is null; updateCache then marks the
        // cache invalid, so no particle is culled by the previously captured camera.
        if (camera.m_90592_() == null) return false;
        Vec3 position = camera.m_90583_();
        Vector3f look = camera.m_253058_();
        AngleCuller.camera(position.f_82479_, position.f_82480_, position.f_82481_, look.x(), look.y(), look.z());
        return true;
    }

    public static void message(Component component) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The message is dropped when there is no player.
        if (minecraft.f_91074_ != null) minecraft.f_91074_.m_5661_(component, false);
    }

    public static int fpsCap() {
        int max = Minecraft.m_91087_().f_91066_.m_232035_().m_231551_();
        // Any value of 260 or above is returned as 0.
        return max >= 260 ? 0 : max;
    }

    /**
     * Returns the raw value, without the 60 fallback or clamping that client setup applies.
     */
    public static int refreshRate() { return Minecraft.m_91087_().m_91268_().m_85377_(); }

    public record ModInfo(String id, String name, String fileName) {}
}
