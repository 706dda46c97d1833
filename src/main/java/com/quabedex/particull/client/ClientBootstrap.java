/*
 * Registers the settings key mapping, a resource-reload listener and the config-screen factory. It
 * also provides refresh, which setup installs as ClientState.afterApply to rebuild runtime config,
 * the debug flag, catalog rules and both controllers after settings are saved.
 */
package com.quabedex.particull.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.quabedex.particull.PartiCull;
import com.quabedex.particull.core.AngleCuller;
import com.quabedex.particull.core.FpsController;
import com.quabedex.particull.core.ParticleCatalog;
import com.quabedex.particull.core.RuntimeConfig;
import com.quabedex.particull.screen.PartiCullConfigScreen;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;

public final class ClientBootstrap {

    public static final KeyMapping OPEN_SETTINGS = new KeyMapping(
            "key.particull.settings",
            InputConstants.f_84822_.m_84873_(),
            "key.categories.particull"
    );

    public static void register(IEventBus modBus) {
        modBus.addListener(ClientBootstrap::keys);
        modBus.addListener(ClientBootstrap::reloadListeners);
        // The factory ignores the Minecraft argument and builds PartiCullConfigScreen over the
        // parent screen.
        ModLoadingContext.get().registerExtensionPoint(
                ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> new PartiCullConfigScreen(parent))
        );
    }

    private static void keys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_SETTINGS);
    }

    private static void reloadListeners(RegisterClientReloadListenersEvent event) {
        // The work is handed to the client through execute. It is skipped while
        // RuntimeConfig.current is null, so a reload before client setup finishes does nothing.
        event.registerReloadListener((ResourceManagerReloadListener) manager -> Minecraft.m_91087_().execute(() -> {
            if (RuntimeConfig.current != null) {
                ParticleCatalog.reloadRegistry();
                AngleCuller.reset();
            }
        }));
    }

    public static void refresh() {
        // Runs first because the debug flag below is read from the refreshed
        // RuntimeConfig.current.
        RuntimeConfig.refresh();
        PartiCull.DEBUG = RuntimeConfig.current.debug;
        ParticleCatalog.refreshRules();
        FpsController.reset();
        AngleCuller.reset();
    }
}
