/*
 * Runs the particle mod's client behaviour end to end on one game started once in start(), with a
 * temporary game directory and a 500 Hz refresh rate. Tests drive it through the Game helpers:
 * apply sets neutral options plus overrides, rules and budget, closes any screen, ticks, clears
 * particles and resets SpawnGate counters; admitted parses the count a spawn or add line prints;
 * dropped reads one drop reason's counter. Because the game, its config folder and static flags
 * are shared, most tests begin with apply. Tests that change a static flag, the window or a
 * reflected engine field set it back afterwards.
 */
package com.quabedex.particull;

import static com.quabedex.particull.Game.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.sparks.SparkParticle;
import com.google.gson.JsonParser;
import com.quabedex.particull.client.ClientOptions;
import com.quabedex.particull.client.ClientState;
import com.quabedex.particull.compat.CompatibilityState;
import com.quabedex.particull.compat.PartiCullMixinPlugin;
import com.quabedex.particull.config.PartiCullConfig;
import com.quabedex.particull.core.*;
import com.quabedex.particull.rules.BudgetSettings.Snapshot;
import com.quabedex.particull.rules.*;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.ScreenDriver;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.main.Main;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** One game on a brand-new config and a 500 Hz monitor, shared by the jobs needing no special start. */
class FreshClientTest {
    /**
     * Static, so JUnit makes one directory for the whole class; it is the game directory, so
     * config and measurement files written by one test stay there for later ones.
     */
    @TempDir static Path dir;
    /**
     * Captured before any test's apply rewrites the TOML, so the first-start default can still be
     * checked.
     */
    static String tomlAtStart;

    @BeforeAll
    static void start() throws Exception {
        // true means the client side started (ServerTest shows --server gives false); 500 Hz is
        // above the 360 cap checked below.
        assertTrue(Main.start("--gameDir", dir.toString(), "--refreshRate", "500"));
        tomlAtStart = read("particull-client.toml");
    }

    /**
     * Config files live in the config folder of the game directory.
     */
    static Path config(String name) { return dir.resolve("config").resolve(name); }
    static String read(String name) throws IOException { return Files.readString(config(name)); }
    /**
     * The field is read as the ParticleEngine, the same one Game.apply clears.
     */
    static ParticleEngine engine() { return Minecraft.m_91087_().f_91061_; }
    /**
     * The cast holds for types that are themselves options, as the simple flame, smoke and crit
     * types here are.
     */
    static ParticleOptions type(String id) { return (ParticleOptions) ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation(id)); }

    // Client config, key mapping, reload listener and config-screen factory are registered
    @Test
    void registersClientParts() {
        // List equality also fails if any extra key mapping is registered.
        assertEquals(List.of("key.particull.settings"), Main.KEY_MAPPINGS.stream().map(KeyMapping::getName).toList());
        assertEquals(1, Main.RELOAD_LISTENERS.size());
        // run returns what the lines print, so this checks that the screen opened from the mods
        // list dumps its title first.
        assertTrue(run("mods config", "esc").startsWith("PartiCull Settings"));
    }

    // A brand-new config takes the monitor rate as target FPS, clamped to 360; the catalog is built
    @Test
    void firstStartFollowsRefreshRate() {
        // 500 Hz exceeds the cap, so 360 is written rather than 500.
        assertTrue(tomlAtStart.contains("targetFps = 360"));
        assertEquals(360, PartiCullConfig.detectedRefreshRateDefault);
        // entry throws when the key is missing, so this passes only if the catalog was built with
        // the note type.
        assertNotNull(entry("minecraft:note"));
    }

    // Each engine spawn is decided once, drops counted by reason; a decided particle keeps its decision
    @Test
    void gatesEngineSpawns() throws IOException {
        // Density 0 makes every spawn's probability zero, so all 40 are checked and all 40
        // dropped.
        apply("densityFactor", 0.0);
        assertEquals(0, admitted("spawn minecraft:flame 40 0 64 5"));
        assertEquals(40, SpawnGate.getTotalChecked());
        assertEquals(40, dropped("zeroProbability"));
        // No overrides restores density 1 and clears the engine and counters before the next step.
        apply();
        // createParticle both builds and adds the particle, so the engine then holds exactly one.
        Particle particle = engine().createParticle(type("minecraft:flame"), 0, 64, 5, 0, 0, 0);
        assertEquals(1, engine().all().size());
        // apply cleared the engine and counters but the test keeps the particle object.
        apply("disableAllParticles", true);
        // Re-adding it under kill-all is admitted and not checked again, because its earlier
        // decision travels with it.
        engine().add(particle);
        assertEquals(List.of(particle), engine().all());
        assertEquals(0, SpawnGate.getTotalChecked());
    }

    // SpawnGate order: emergency switch, kill-all before rules, BLOCK before the factory, potion preset in DEFAULT only
    @Test
    void gateOrder() throws IOException {
        Map<String, ParticleRule> rules = Map.of("minecraft:flame", ParticleRule.manual(RuleMode.UNTOUCHED),
                "minecraft:smoke", ParticleRule.manual(RuleMode.BLOCK), "minecraft:ambient_entity_effect", ParticleRule.manual(RuleMode.OPTIMIZE));
        // Kill-all drops even the UNTOUCHED flame and the direct adds: 10 + 10 = 20 under global,
        // so it comes before type rules.
        apply(rules, NO_LIMIT, "disableAllParticles", true);
        assertEquals(0, admitted("spawn minecraft:flame 10 0 64 5") + admitted("add 10 0 64 5"));
        assertEquals(20, dropped("global"));
        // disableAllMixins overrides everything: BLOCKed smoke passes and nothing is even checked.
        apply(rules, NO_LIMIT, "disableAllParticles", true, "disableAllMixins", true);
        assertEquals(10, admitted("spawn minecraft:smoke 10 0 64 5"));
        assertEquals(0, SpawnGate.getTotalChecked());
        apply(rules, NO_LIMIT, "disablePotionParticles", true);
        // BLOCK is decided before the factory runs, so createParticle returns null; this is the
        // single typeRule drop counted below.
        assertNull(engine().createParticle(type("minecraft:smoke"), 0, 64, 5, 0, 0, 0));
        // entity_effect has no rule, so the potion preset drops all 10.
        assertEquals(0, admitted("spawn minecraft:entity_effect 10 0 64 5"));
        // ambient_entity_effect has an OPTIMIZE rule, so the preset, which acts only in DEFAULT
        // mode, leaves it alone.
        assertEquals(10, admitted("spawn minecraft:ambient_entity_effect 10 0 64 5"));
        assertEquals(1, dropped("typeRule"));
        assertEquals(10, dropped("potionPreset"));
    }

    // SpawnGate: OPTIMIZE scales p, tier gamma favours critical over cosmetic, the random draw thins the rest
    @Test
    void optimizeAndTierGamma() throws IOException {
        // With this rule's 0.0 value, OPTIMIZE brings p to zero, so all 20 flames drop as
        // zeroProbability.
        apply(Map.of("minecraft:flame", new ParticleRule(RuleMode.OPTIMIZE, 0.0, false)), NO_LIMIT);
        assertEquals(0, admitted("spawn minecraft:flame 20 0 64 5"));
        assertEquals(20, dropped("zeroProbability"));
        // Density 0.5 with critical gamma near 0 and cosmetic gamma 5.
        apply("densityFactor", 0.5, "tiersEnabled", true, "gammaCritical", 0.01, "gammaCosmetic", 5.0);
        int crit = admitted("spawn minecraft:crit 1000 0 64 5");
        int flame = admitted("spawn minecraft:flame 1000 0 64 5");
        int note = admitted("spawn minecraft:note 1000 0 64 5");
        // Out of 1000 random draws each, crits need an effective p above about 0.95, flame stays
        // near the plain 0.5 and notes fall below 0.1; the bounds are wide because the draws are
        // random.
        assertTrue(crit > 950 && flame > 400 && flame < 600 && note < 100, crit + " " + flame + " " + note);
    }

    // Direct adds are identified by class (mod from the class's file) and gated alike
    @Test
    void gatesDirectAdds() throws IOException {
        apply();
        // The add line puts particles straight into the engine, bypassing createParticle; the
        // discovery test shows they are SparkParticle.
        assertEquals(5, admitted("add 5 0 64 5"));
        // The only anonymous class in this file, so its name ends in $1.
        engine().add(new Particle(0, 64, 5, 20) {});
        // SparkParticle is in a foreign package yet gets minecraft, since the mod comes from the
        // file the class was loaded from.
        assertEquals("minecraft", entry(SparkParticle.class.getName()).modId);
        assertEquals("custom", entry(getClass().getName() + "$1").modId);
        // Class names work as rule keys for direct adds, just as type ids do for spawns.
        apply(Map.of(SparkParticle.class.getName(), ParticleRule.manual(RuleMode.BLOCK)), NO_LIMIT);
        assertEquals(0, admitted("add 5 0 64 5"));
        assertEquals(5, dropped("typeRule"));
    }

    // Frames below the floor drive the FPS factor to its minimum, which gates spawns
    @Test
    void fpsReduction() throws IOException {
        // Floor 30, probability minimum 0, and a slew of 1.0 per tick so the factor can reach the
        // minimum at once.
        apply("dynamicFpsEnabled", true, "targetFps", 60, "floorFps", 30, "minProbability", 0.0, "probSlewPerTick", 1.0);
        // The second number, 20, is the frame rate fed in, below the 30 floor.
        run("run 1 20");
        assertEquals(0.0, FpsController.getFpsFactor());
        assertEquals(0, admitted("spawn minecraft:flame 20 0 64 5"));
    }

    // FpsController: between floor and target the factor is between min and 1; frame cap and vsync lower the target
    @Test
    void fpsFactorAndCeiling() throws IOException {
        Options options = Minecraft.m_91087_().f_91066_;
        apply("dynamicFpsEnabled", true, "targetFps", 120, "floorFps", 30, "minProbability", 0.0, "probSlewPerTick", 1.0);
        // At the default frame rate, between floor and target, the factor lands strictly between 0
        // and 0.9.
        run("run 1");
        double factor = FpsController.getFpsFactor();
        assertTrue(factor > 0 && factor < 0.9);
        // Lowering the frame cap to 60 lowers the effective target.
        options.m_232035_().m_231514_(60);
        run("run 0.5");
        // Both expected targets are 0.96 of the ceiling: 60 × 0.96 = 57.6 here, 50 × 0.96 = 48
        // below.
        assertEquals(57.6, FpsController.getEffectiveTarget(), 1e-9);
        assertTrue(FpsController.getFpsFactor() > 0.9);
        // The cap goes back above the refresh rate, so only vsync limits the target next.
        options.m_232035_().m_231514_(260);
        options.m_231817_().m_231514_(true);
        // With vsync on, the window's 50 Hz becomes the ceiling.
        Minecraft.m_91087_().m_91268_().refreshRate = 50;
        run("run 0.2");
        assertEquals(48.0, FpsController.getEffectiveTarget(), 1e-9);
        // Vsync is turned back off so later tests on the shared game are not capped by it.
        options.m_231817_().m_231514_(false);
    }

    // Distance falloff follows the camera
    @Test
    void distanceFromCamera() throws IOException {
        apply("distanceEnabled", true, "farProbability", 0.0);
        // Camera at the origin looking along +z; the short run lets a tick pick up the new camera.
        run("camera 0 64 0 0 0 1", "run 0.1");
        assertEquals(10, admitted("spawn minecraft:flame 10 0 64 6"));
        // 100 blocks away, beyond far, where farProbability 0 drops everything.
        assertEquals(0, admitted("spawn minecraft:flame 10 0 64 100"));
        // Moving the camera to z = 95 puts the same point 5 blocks away, so the distance is taken
        // from the camera, not the origin.
        run("camera 0 64 95 0 0 1", "run 0.1");
        assertEquals(10, admitted("spawn minecraft:flame 10 0 64 100"));
    }

    // AngleCuller cone: FOV diagonal plus margin; under 2 blocks or over 20 ticks of life a particle is kept
    @Test
    void angleCone() throws IOException {
        apply("angleCullingEnabled", true, "behindCameraProbability", 0.0, "fovMarginPercent", 20.0);
        run("camera 0 64 0 0 0 1", "run 0.1");
        // This point is 10 blocks away and 60° off the view axis, inside the cone only thanks to
        // the 20% margin.
        assertEquals(10, admitted("spawn minecraft:flame 10 8.66 64 5"));
        // Also 10 blocks away but about 80° off axis, outside even the widened cone.
        assertEquals(0, admitted("spawn minecraft:flame 10 9.85 64 1.74"));
        // Behind the camera but only 1.5 blocks away, under the 2-block minimum, so kept.
        assertEquals(10, admitted("spawn minecraft:flame 10 0 64 -1.5"));
        // The sixth number is the lifetime; 21 ticks is over 20, so this particle behind the
        // camera is kept.
        assertEquals(10, admitted("spawn minecraft:flame 10 0 64 -10 21"));
        apply("angleCullingEnabled", true, "behindCameraProbability", 0.0, "fovMarginPercent", 0.0);
        run("run 0.1");
        // Without the margin the 60° point falls outside the cone.
        assertEquals(0, admitted("spawn minecraft:flame 10 8.66 64 5"));
    }

    // RuntimeConfig: floor <= target and near <= mid <= far however they are set
    @Test
    void runtimeClamps() throws IOException {
        // Floor above target is lowered to 50; near 30 above mid and far raises both to 30 rather
        // than lowering near.
        apply("targetFps", 50, "floorFps", 100, "nearBlocks", 30.0, "midBlocks", 20.0, "farBlocks", 10.0);
        assertEquals(50, RuntimeConfig.current.floorFps);
        assertEquals(30.0, RuntimeConfig.current.mid);
        assertEquals(30.0, RuntimeConfig.current.far);
    }

    // The census counts live particles per tick; over the limit new ones are rejected; a world change resets
    @Test
    void activeLimit() throws IOException {
        // Limit 20 with no priorities.
        apply(Map.of(), new Snapshot(20, Map.of()));
        // All 30 pass despite the limit: the census counts live particles only on a tick, and
        // lifetime 100 keeps them alive through it.
        assertEquals(30, admitted("spawn minecraft:flame 30 0 64 5 100"));
        run("run 0.1");
        assertEquals(30, ParticleBudget.active());
        // 30 live is over 20, so every new spawn is rejected as activeLimit.
        assertEquals(0, admitted("spawn minecraft:flame 5 0 64 5"));
        assertEquals(5, dropped("activeLimit"));
        // Leaving and rejoining the world resets the census to zero.
        run("leave", "join");
        assertEquals(5, admitted("spawn minecraft:flame 5 0 64 5"));
    }

    // ParticleBudget: HIGH passes the limit, type priority before mod's; an unknown container turns it off
    @Test
    @SuppressWarnings("unchecked")
    void budgetPriorityAndUnknownContainer() throws Exception {
        // Limit 10; the mod is HIGH but the flame type is LOW.
        apply(Map.of(), new Snapshot(10, Map.of("mod:minecraft", ParticlePriority.HIGH, "type:minecraft:flame", ParticlePriority.LOW)));
        // 20 live flames after the tick, over the limit.
        run("spawn minecraft:flame 20 0 64 5 100", "run 0.1");
        // The type's LOW wins over the mod's HIGH, so flames are rejected.
        assertEquals(0, admitted("spawn minecraft:flame 5 0 64 5"));
        // Crit has no type entry, so the mod's HIGH lets it pass the limit.
        assertEquals(5, admitted("spawn minecraft:crit 5 0 64 5"));
        Field field = ParticleEngine.class.getDeclaredField("f_107289_");
        field.setAccessible(true);
        Map<Object, Object> groups = (Map<Object, Object>) field.get(engine());
        // A value that is not a collection in the engine's group map makes the census give up.
        groups.put(String.class, "not a collection");
        ParticleBudget.refreshPopulation();
        // Removed at once so the engine is normal again; the budget stays off until something
        // resets it.
        groups.remove(String.class);
        assertFalse(ParticleBudget.unavailableReason().isEmpty());
        // With the budget off, the limit no longer rejects flames despite 20 live.
        assertEquals(5, admitted("spawn minecraft:flame 5 0 64 5"));
        // Clearing the particles turns the budget back on, leaving the reason empty.
        engine().clearParticles();
        assertEquals("", ParticleBudget.unavailableReason());
    }

    // /particull off, on and stats
    @Test
    void commands() throws IOException {
        apply(Map.of("minecraft:flame", ParticleRule.manual(RuleMode.BLOCK)), NO_LIMIT);
        // off is saved to the TOML, not just held in memory.
        assertTrue(run("/particull off").contains("[chat] PartiCull disabled"));
        assertTrue(read("particull-client.toml").contains("modEnabled = false"));
        // While off, the BLOCK rule is not applied and nothing is counted.
        assertEquals(5, admitted("spawn minecraft:flame 5 0 64 5"));
        assertTrue(run("/particull on").contains("[chat] PartiCull enabled"));
        // Flames are blocked again and smoke has no rule: 0 + 3 = 3.
        assertEquals(3, admitted("spawn minecraft:flame 5 0 64 5") + admitted("spawn minecraft:smoke 3 0 64 5"));
        // Only the 8 spawns after on were checked: 5 flames dropped, 3 smoke admitted.
        assertTrue(run("/particull stats").contains("[chat] Checked 8, admitted 3, dropped 5"));
    }

    // BenchmarkRunner: bench writes CSV + JSON; pausing or leaving the world aborts with that status
    @Test
    void benchmarkAborts() throws IOException {
        apply();
        assertTrue(run("/particull bench").contains("[chat] Benchmark started."));
        // Pausing mid-benchmark aborts it with the paused status.
        assertTrue(run("run 0.3", "pause on", "run 0.1").contains("(ABORTED_PAUSED)"));
        run("pause off", "/particull bench", "run 0.2", "leave", "run 0.1", "join");
        List<Path> files;
        try (var list = Files.list(dir.resolve("particull-measurements"))) { files = list.sorted().toList(); }
        // Two runs, each writing a CSV and a JSON.
        assertEquals(4, files.size());
        // In sorted order the first run's CSV comes first and its JSON second.
        var paused = JsonParser.parseString(Files.readString(files.get(1))).getAsJsonObject();
        assertEquals("ABORTED_PAUSED", paused.get("status").getAsString());
        assertTrue(paused.get("frames").getAsInt() > 5);
        // One CSV line per frame plus a header line.
        assertEquals(paused.get("frames").getAsInt() + 1, Files.readAllLines(files.get(0)).size());
        assertTrue(Files.readString(files.get(3)).contains("\"status\": \"ABORTED_WORLD_LEFT\""));
        // A world without its player, unpaused, is no pause
        Minecraft mc = Minecraft.m_91087_();
        var player = mc.f_91074_;
        run("/particull bench", "run 0.1");
        // The world stays loaded and unpaused but has no player, which must count as leaving the
        // world.
        mc.f_91074_ = null;
        run("run 0.1");
        // The player is put back so later tests run in a normal world.
        mc.f_91074_ = player;
        try (var list = Files.list(dir.resolve("particull-measurements"))) { files = list.sorted().toList(); }
        assertTrue(Files.readString(files.get(5)).contains("\"status\": \"ABORTED_WORLD_LEFT\""));
    }

    // General option, limit and a type's mode; Apply saves TOML, budget and rules; Cancel discards
    @Test
    void configScreen() throws IOException {
        apply();
        // Clicks and typing address widgets by index in the screen's order, so reordering widgets
        // changes what these scripts touch; the asserts show what the sequence must achieve.
        run("key settings", "click 7", "type 10 50", "click 1", "type 3 flame", "click 5", "click 9");
        // Apply closes the screen.
        assertNull(Minecraft.m_91087_().f_91080_);
        assertTrue(read("particull-client.toml").contains("disablePotionParticles = true"));
        assertTrue(read("particull-budget.json").contains("\"limit\": 50"));
        assertEquals(ParticleRule.manual(RuleMode.UNTOUCHED), ClientState.rules().snapshot().get("minecraft:flame"));
        // A change followed by Cancel must leave modEnabled as it was.
        run("key settings", "click 3", "click 15");
        assertTrue(PartiCullConfig.CLIENT.modEnabled.get());
        // A search typed and a mode pressed within one tick still filters the rows
        run("key settings", "click 1");
        Minecraft mc = Minecraft.m_91087_();
        ScreenDriver.type(mc.f_91080_, 3, "flame");
        ScreenDriver.click(mc.f_91080_, 5);
        // Typing and a mode click land before this single tick, yet the filter must still hold
        // afterwards.
        mc.tick();
        assertFalse(run("screen", "esc").contains("minecraft:smoke"));
    }

    // The inspector lists recent types with counts; reset all asks first and clears rules on Apply
    @Test
    void screenInspectorAndResetAll() throws IOException {
        apply(Map.of("minecraft:rain", ParticleRule.manual(RuleMode.BLOCK)), NO_LIMIT);
        run("spawn minecraft:rain 3 0 64 5");
        // The inspector row shows the rain type's mode, no live particles and all 3 drops.
        assertTrue(run("key settings", "click 2", "type 3 rain", "screen").contains("rain · Minecraft: Block — live 0, dropped 3"));
        // Reset all first asks for confirmation.
        assertTrue(run("click 1", "click 8", "screen").contains("Reset all particle rules?"));
        // Confirm, then Apply; only Apply empties the rules.
        run("click 0", "click 9");
        assertTrue(ClientState.rules().snapshot().isEmpty());
    }

    // Reload adds newly registered types, keeps existing entries and resets the angle cache
    @Test
    void reloadRefreshesCatalog() throws IOException {
        apply("angleCullingEnabled", true);
        run("run 0.1");
        // The angle cache is built on the tick after angle culling is enabled.
        assertTrue(AngleCuller.valid);
        ParticleEntry flame = entry("minecraft:flame");
        // Registered after the catalog was built, so only a reload can list it.
        ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation("testmod", "glow"), new SimpleParticleType());
        run("reload");
        assertFalse(AngleCuller.valid);
        // Same object, not a copy: existing entries survive the reload.
        assertSame(flame, entry("minecraft:flame"));
        // The mod id comes from the new id's namespace.
        assertEquals("testmod", entry("testmod:glow").modId);
    }

    // Met classes are saved to the discovery file on world leave, after Apply and on close
    @Test
    void discoverySaved() throws IOException {
        Path file = config("particull-discovery.json");
        String spark = SparkParticle.class.getName();
        apply();
        run("add 1 0 64 5", "run 0.1");
        // Deleted so each later check sees a fresh write.
        Files.deleteIfExists(file);
        run("leave", "run 0.1", "join");
        assertTrue(Files.readString(file).contains(spark));
        Files.delete(file);
        // Apply on the settings screen also writes discovery.
        run("key settings", "click 14");
        assertTrue(Files.readString(file).contains(spark));
        Files.delete(file);
        // Closing the game writes it once more.
        run("quit");
        assertTrue(Files.readString(file).contains(spark));
    }

    // AsyncParticles skips only the census/cache mixins and turns the limit and its row off; Particle Core adds a tip
    @Test
    void compatibility() throws IOException {
        PartiCullMixinPlugin plugin = new PartiCullMixinPlugin();
        String engine = "net.minecraft.client.particle.ParticleEngine", mixin = "com.quabedex.particull.mixin.Particle";
        // With the flag off, the census mixin applies.
        assertTrue(plugin.shouldApplyMixin(engine, mixin + "CensusMixin"));
        apply(Map.of(), new Snapshot(1, Map.of()));
        // The flag is static and shared, so finally restores it.
        CompatibilityState.asyncParticles = true;
        try {
            assertFalse(plugin.shouldApplyMixin(engine, mixin + "CensusMixin"));
            // Only the census/cache mixins are skipped; the engine mixin still applies.
            assertTrue(plugin.shouldApplyMixin(engine, mixin + "EngineMixin"));
            String screen = run("key settings", "esc");
            assertTrue(screen.contains("StringWidget \"Active particle limit (unavailable)\"  tip: AsyncParticles manages"));
            // The saved limit 1 is still shown, but the box is inactive.
            assertTrue(screen.contains("EditBox \"Active particle limit\" value \"1\" (inactive)"));
            run("spawn minecraft:flame 5 0 64 5", "run 0.1");
            // With 5 live over a limit of 1, 5 more are still admitted because the limit is off.
            assertEquals(5, admitted("spawn minecraft:flame 5 0 64 5"));
        } finally {
            CompatibilityState.asyncParticles = false;
        }
        CompatibilityState.particleCore = true;
        try {
            assertTrue(run("key settings", "esc").contains("tip: Most particles alive at once; 0 turns the limit off. | Particle Core also"));
        } finally {
            CompatibilityState.particleCore = false;
        }
    }

    // en_us.json: every option, mode, priority, drop reason and section the screens name is translated
    @Test
    void translationsComplete() {
        // The two key-binding names have no tip keys, so they are kept out of the tip step below.
        List<String> keys = new ArrayList<>(List.of("key.particull.settings", "key.categories.particull"));
        ClientOptions.all().forEach(o -> keys.add("particull.option." + o.key()));
        for (RuleMode m : RuleMode.values()) keys.add(m.translationKey());
        for (ParticlePriority p : ParticlePriority.values()) keys.add(p.translationKey());
        // Iterates a copy, because adding to the list while iterating it would throw
        // ConcurrentModificationException.
        new ArrayList<>(keys.subList(2, keys.size())).forEach(k -> keys.add(k + ".tip"));
        // Six drop reasons, keyed 0 to 5.
        for (int i = 0; i < 6; i++) keys.add("particull.inspector.reason." + i);
        MenuLayout.ADVANCED.forEach(section -> keys.add(section.title()));
        // Comparing with an empty list makes a failure print every missing key.
        assertEquals(List.of(), keys.stream().filter(k -> !Language.has(k)).toList());
    }

    // ClientState.apply: a failed rules save rolls options and budget back and rethrows
    @Test
    void applyRollsBack() throws IOException {
        apply();
        Path rules = config("particull-rules.json");
        // A directory in the rules file's place makes the rules save fail with IOException.
        Files.delete(rules);
        Files.createDirectory(rules);
        try {
            // Options, budget and rules all change in this one apply, so a rollback can be seen on
            // each.
            assertThrows(IOException.class, () -> apply(Map.of("minecraft:flame", ParticleRule.manual(RuleMode.BLOCK)), new Snapshot(7, Map.of()), "densityFactor", 0.3));
            assertEquals(1.0, RuntimeConfig.current.density);
            assertTrue(read("particull-client.toml").contains("densityFactor = 1.0"));
            // The budget keeps the limit 0 that the earlier apply saved.
            assertTrue(read("particull-budget.json").contains("\"limit\": 0"));
        } finally {
            // The directory is removed so later applies can write the rules file again.
            Files.delete(rules);
        }
    }

    // Legacy options screen: Done saves, bad or empty input gives the default, Cancel leaves
    @Test
    void legacyOptionsScreen() throws IOException {
        String open = "open com.quabedex.particull.client.gui.screen.PartiCullOptionsScreen";
        // Toggles modEnabled, types 90 and 7 into the two fields, then presses Done.
        run(open, "click 0", "type 1 90", "type 2 7", "click 3");
        assertTrue(read("particull-client.toml").contains("reductionSpeed = 7"));
        assertFalse(PartiCullConfig.CLIENT.modEnabled.get());
        assertEquals(90, PartiCullConfig.CLIENT.targetFps.get());
        // 999 is out of range and the empty field is invalid, so both fall back to their defaults,
        // 60 and 5.
        run(open, "type 1 999", "type 2", "click 3");
        assertTrue(read("particull-client.toml").contains("targetFps = 60"));
        assertEquals(5, PartiCullConfig.CLIENT.reductionSpeed.get());
        // Cancel discards the typed 100 and closes the screen.
        run(open, "type 1 100", "click 4");
        assertEquals(60, PartiCullConfig.CLIENT.targetFps.get());
        assertNull(Minecraft.m_91087_().f_91080_);
    }
}
