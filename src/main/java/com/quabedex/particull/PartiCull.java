/*
 * On the client, the constructor recovers an unreadable TOML file, registers the client config
 * spec and hooks setup and bootstrap listeners onto the mod bus; other dists register nothing.
 * Deferred setup work derives a target-FPS default from the refresh rate and seeds it into a new
 * config. It then loads legacy per-type rules before ClientState.initialize, which migrates them
 * from PerTypeConfig.
 */
package com.quabedex.particull;

import com.quabedex.particull.client.ClientBootstrap;
import com.quabedex.particull.client.ClientState;
import com.quabedex.particull.client.ConfigRecovery;
import com.quabedex.particull.config.PartiCullConfig;
import com.quabedex.particull.core.ParticleCatalog;
import com.quabedex.particull.core.PerTypeConfig;
import com.quabedex.particull.core.RuntimeConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("particull")
public class PartiCull {

    public static final String MOD_ID = "particull";
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);
    /**
     * Mirrors RuntimeConfig.current.debug. It is set at the end of setup and again by
     * ClientBootstrap.refresh, and it is volatile so other threads read the latest write.
     */
    public static volatile boolean DEBUG = false;

    private final boolean firstConfig;

    public PartiCull() {
        if (FMLEnvironment.dist != Dist.CLIENT) {
            this.firstConfig = false;
            return;
        }

        Path configPath = FMLPaths.CONFIGDIR.get().resolve("particull-client.toml");
        // Measured before ConfigRecovery.check and registration. A broken file that gets recovered
        // still exists, so it does not count as a first config.
        this.firstConfig = !Files.exists(configPath);
        ConfigRecovery.check(configPath);

        ModLoadingContext.get().registerConfig(
                ModConfig.Type.CLIENT,
                PartiCullConfig.CLIENT_SPEC,
                "particull-client.toml"
        );

        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.addListener(this::onClientSetup);
        
        // Register key mappings, reload listeners and the config screen
        ClientBootstrap.register(modBus);
    }

    private void onClientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            int refreshRate = mc.m_91268_() == null
                    ? PartiCullConfig.STATIC_FALLBACK_DEFAULT_TARGET_FPS : mc.m_91268_().m_85377_();
            // Clamped to 30–360, and a null source or a non-positive value falls back to the
            // static default. For example, 144 stays 144, 500 becomes 360 and 24 becomes 30.
            int detected = refreshRate <= 0 ? PartiCullConfig.STATIC_FALLBACK_DEFAULT_TARGET_FPS
                    : Math.max(30, Math.min(refreshRate, 360));
            PartiCullConfig.detectedRefreshRateDefault = detected;
            
            // Only a config created this run whose targetFps still equals the static default is
            // overwritten, so a value the user chose is kept.
            if (this.firstConfig
                    && PartiCullConfig.CLIENT.targetFps.get() == PartiCullConfig.STATIC_FALLBACK_DEFAULT_TARGET_FPS) {
                PartiCullConfig.CLIENT.targetFps.set(detected);
                PartiCullConfig.CLIENT_SPEC.save();
            }
            loadPerTypeRules();
            ClientState.initialize();
            RuntimeConfig.refresh();
            ParticleCatalog.initialize();
            ClientState.afterApply = ClientBootstrap::refresh;
            DEBUG = RuntimeConfig.current.debug;

            LOGGER.info("PartiCull 2.2 client initialized; {} migrated rules", PerTypeConfig.size());
        });
    }

    private void loadPerTypeRules() {
        PerTypeConfig.clear();
        int invalid = 0;
        for (String line : PartiCullConfig.CLIENT.perTypeRules.get()) {
            // Limit 2 splits only at the first '='. ' minecraft:flame = 0.5 ' gives the id
            // minecraft:flame and 0.5, while 'a=b=c' leaves 'b=c', which parseDouble rejects.
            String[] parts = line.split("=", 2);
            try {
                if (parts.length != 2 || ResourceLocation.m_135820_(parts[0].trim()) == null) {
                    throw new IllegalArgumentException("Invalid identity");
                }
                double probability = Double.parseDouble(parts[1].trim());
                // NaN and Infinity parse without error, so they are rejected here. A
                // NumberFormatException from parseDouble is also an IllegalArgumentException and
                // lands in the same catch.
                if (!Double.isFinite(probability)) {
                    throw new IllegalArgumentException("Non-finite probability");
                }
                PerTypeConfig.set(parts[0].trim(), probability);
            } catch (IllegalArgumentException ignored) {
                // Only the first eight bad lines are logged one by one; the count keeps rising and
                // the total is reported after the loop.
                if (invalid++ < 8) {
                    LOGGER.warn("Ignored invalid legacy particle rule: {}", line);
                }
            }
        }
        if (invalid > 0) {
            LOGGER.warn("Ignored {} invalid legacy particle rules; original config remains available", invalid);
        }
    }
}
