/*
 * Starts one game over three unreadable config files and checks how each is handled: the client
 * TOML is backed up and replaced with a readable one, while the rule store and the budget fall
 * back to defaults, leave their files untouched and make the settings screen show a reset notice.
 */
package com.quabedex.particull;

import static com.quabedex.particull.Game.*;
import static org.junit.jupiter.api.Assertions.*;

import com.quabedex.particull.client.ClientState;
import com.quabedex.particull.config.PartiCullConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** A game started over unreadable files: the client TOML, the rule store and the budget. */
class BrokenConfigTest {
    /**
     * Each string breaks its parser in its own way: the TOML has an unclosed table header and a
     * doubled equals sign, the rules JSON ends mid-object, and the budget is an array where
     * JsonFile expects an object.
     */
    static final String TOML = "[Master\nmodEnabled = = false\n", RULES = "{\"minecraft:flame\": ", BUDGET = "[1, 2]";
    @TempDir static Path dir;
    static Path config;

    @BeforeAll
    static void start() throws Exception {
        config = Files.createDirectories(dir.resolve("config"));
        Files.writeString(config.resolve("particull-client.toml"), TOML);
        Files.writeString(config.resolve("particull-rules.json"), RULES);
        Files.writeString(config.resolve("particull-budget.json"), BUDGET);
        assertTrue(Main.start("--gameDir", dir.toString(), "--refreshRate", "144"));
    }

    // ConfigRecovery: an unreadable TOML is backed up and replaced, and still counts as existing
    @Test
    void recoversUnreadableToml() throws IOException {
        List<Path> backups;
        try (var files = Files.list(config)) { backups = files.filter(f -> f.getFileName().toString().startsWith("particull-client.toml.broken-")).toList(); }
        assertEquals(1, backups.size());
        assertEquals(TOML, Files.readString(backups.get(0)));
        // These are the replacement's values, not the broken file's modEnabled = false.
        assertTrue(PartiCullConfig.CLIENT.modEnabled.get());
        assertEquals(60, PartiCullConfig.CLIENT.targetFps.get());
    }

    // RuleStore/BudgetSettings: unreadable files give defaults and a warning, stay untouched, screen says so
    @Test
    void unreadableStores() throws IOException {
        assertFalse(ClientState.rules().loadWarning().isEmpty());
        assertFalse(ClientState.budget().loadWarning().isEmpty());
        assertTrue(ClientState.rules().snapshot().isEmpty());
        assertEquals(0, ClientState.budget().current().limit());
        // Neither store writes over a file it could not read; RuleStore only writes its defaults
        // when the file is missing, and BudgetSettings.load never writes.
        assertEquals(RULES, Files.readString(config.resolve("particull-rules.json")));
        assertEquals(BUDGET, Files.readString(config.resolve("particull-budget.json")));
        assertTrue(run("key settings").contains("text: Some settings could not be read and were reset to defaults."));
    }
}
