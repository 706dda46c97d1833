/*
 * Starts a game over an earlier session's files and checks what carries over: legacy per-type
 * lines in the TOML migrate into the rule store, the budget file loads, and a discovery file
 * larger than the catalog's cap lists only the first 256 direct classes until they are met in
 * play.
 */
package com.quabedex.particull;

import static com.quabedex.particull.Game.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.sparks.SparkParticle;
import com.quabedex.particull.client.ClientState;
import com.quabedex.particull.config.PartiCullConfig;
import com.quabedex.particull.core.ParticleCatalog;
import com.quabedex.particull.core.ParticleEntry;
import com.quabedex.particull.rules.ParticleRule;
import com.quabedex.particull.rules.RuleMode;
import com.quabedex.particull.rules.RuleStore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.particle.Particle;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** A game started over an earlier session's files: a TOML with legacy rules, a budget and a full discovery file. */
class ExistingConfigTest {
    @TempDir static Path dir;
    static Path config;

    @BeforeAll
    static void start() throws Exception {
        config = Files.createDirectories(dir.resolve("config"));
        Files.writeString(config.resolve("particull-client.toml"), "[DynamicFPS]\ntargetFps = 60\n[PerType]\nrules = [\"minecraft:smoke=0.25\", "
                + "\"minecraft:flame = 0\", \"minecraft:note=1.7\", \"Bad Id!=0.5\", \"minecraft:heart=NaN\", \"a:b=0.5=x\", \"noequals\"]\n");
        Files.writeString(config.resolve("particull-budget.json"), "{\"limit\": 5, \"priorities\": {\"type:minecraft:crit\": \"HIGH\"}}");
        StringBuilder discovery = new StringBuilder("[{\"className\": \"" + SparkParticle.class.getName() + "\", \"modId\": \"s\", \"modName\": \"S\"}");
        // Together with the spark class this writes 301 saved classes; loading stops adding once
        // 256 direct entries exist.
        for (int i = 0; i < 300; i++) discovery.append(", {\"className\": \"gone.P").append(i).append("\", \"modId\": \"g\", \"modName\": \"G\"}");
        Files.writeString(config.resolve("particull-discovery.json"), discovery + "]");
        assertTrue(Main.start("--gameDir", dir.toString(), "--refreshRate", "20"));
    }

    // An existing file keeps its target FPS; valid legacy lines migrate, invalid ones are skipped; budget loads
    @Test
    void existingConfigAndLegacyRules() throws IOException {
        assertEquals(30, PartiCullConfig.detectedRefreshRateDefault);
        assertEquals(60, PartiCullConfig.CLIENT.targetFps.get());
        assertEquals(5, ClientState.budget().current().limit());
        // Only three lines migrate: 0.25 stays an OPTIMIZE probability, 0 becomes BLOCK, and 1.7
        // arrives clamped to 1.0; the malformed lines leave nothing.
        var migrated = Map.of("minecraft:smoke", new ParticleRule(RuleMode.OPTIMIZE, 0.25, true),
                "minecraft:flame", new ParticleRule(RuleMode.BLOCK, 0.0, true), "minecraft:note", new ParticleRule(RuleMode.OPTIMIZE, 1.0, true));
        assertEquals(migrated, ClientState.rules().snapshot());
        // A fresh store with no legacy lines must read the same rules back from disk, which shows
        // the missing rules file got the defaults written on first start; its warn callback fails
        // the test if the file is unreadable.
        RuleStore saved = new RuleStore(config.resolve("particull-rules.json"), warning -> fail(warning));
        saved.load(Map.of());
        assertEquals(migrated, saved.snapshot());
    }

    // ParticleRule: a migrated rule applies only while per-type rules are on
    @Test
    void migratedRuleFollowsPerTypeSwitch() throws IOException {
        apply(ClientState.rules().snapshot(), ClientState.budget().current());
        assertEquals(0, admitted("spawn minecraft:flame 5 0 64 5"));
        // With perTypeEnabled off, effectiveMode treats the migrated BLOCK rule for flame as
        // DEFAULT, so all five spawns get through.
        apply(ClientState.rules().snapshot(), ClientState.budget().current(), "perTypeEnabled", false);
        assertEquals(5, admitted("spawn minecraft:flame 5 0 64 5"));
    }

    // Saved classes are listed unobserved until met; past the discovery cap new classes get no entry
    @Test
    void discoveryListedAndCapped() {
        ParticleEntry spark = entry(SparkParticle.class.getName());
        assertFalse(spark.available);
        assertEquals(256, ParticleCatalog.entries().stream().filter(e -> !e.className.isEmpty()).count());
        assertTrue(run("key settings", "click 1", "type 3 gone.P1", "screen", "esc").contains("Not seen in this session yet."));
        // Meeting a saved class marks its existing entry available without adding a new one, so
        // the cap is not hit.
        run("add 1 0 64 5");
        assertTrue(spark.available);
        assertFalse(ParticleCatalog.discoveryLimitReached());
        // An anonymous subclass is a class the catalog has never seen, and with 256 direct entries
        // already listed it gets no entry and sets the limit flag.
        Minecraft.m_91087_().f_91061_.add(new Particle(0, 64, 5, 20) {});
        assertTrue(ParticleCatalog.discoveryLimitReached());
        assertTrue(run("key settings", "click 1", "screen", "esc").contains("discovery limit reached"));
    }
}
