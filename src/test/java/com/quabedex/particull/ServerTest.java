package com.quabedex.particull;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod loaded on a dedicated server. */
class ServerTest {
    @TempDir static Path dir;

    // On a dedicated server nothing is set up: no config, listener or screen factory
    @Test
    void nothingOnServer() throws Exception {
        assertFalse(Main.start("--server", "--gameDir", dir.toString()));
        assertTrue(ModLoadingContext.get().configs.isEmpty());
        assertEquals(0, ModLoadingContext.get().extensionCount());
        assertEquals(0, FMLJavaModLoadingContext.get().getModEventBus().listenerCount());
        assertFalse(Files.exists(dir.resolve("config/particull-client.toml")));
    }
}
