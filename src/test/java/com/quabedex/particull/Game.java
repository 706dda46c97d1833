package com.quabedex.particull;

import com.quabedex.particull.client.ClientOptions;
import com.quabedex.particull.client.ClientState;
import com.quabedex.particull.core.*;
import com.quabedex.particull.rules.*;

import java.io.*;
import java.util.*;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

/** Drives the started stand-in client; applies settings as the screen's Apply does. */
final class Game {
    static final BudgetSettings.Snapshot NO_LIMIT = new BudgetSettings.Snapshot(0, Map.of());
    /** Every reduction off, so only what a test turns on decides. */
    private static final Object[] NEUTRAL = { "modEnabled", true, "disableAllParticles", false, "disableAllMixins", false,
            "dynamicFpsEnabled", false, "distanceEnabled", false, "angleCullingEnabled", false, "tiersEnabled", false,
            "disablePotionParticles", false, "perTypeEnabled", true, "densityFactor", 1.0 };

    /** Runs input lines and returns what they printed. */
    static String run(String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            for (String line : lines) Main.execute(line);
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    /** Particles admitted by one spawn or add line. */
    static int admitted(String line) {
        return Integer.parseInt(run(line).replaceAll("(?s).* (\\d+) admitted\\s*", "$1"));
    }

    static void apply(Object... options) throws IOException { apply(Map.of(), NO_LIMIT, options); }

    /** Neutral options overridden by key/value pairs, with rules and budget; then no screen, particles or counts. */
    static void apply(Map<String, ParticleRule> rules, BudgetSettings.Snapshot budget, Object... options) throws IOException {
        List<UiOption> all = ClientOptions.all();
        Map<UiOption, Object> values = new LinkedHashMap<>();
        for (Object[] set : new Object[][] { NEUTRAL, options })
            for (int i = 0; i < set.length; i += 2) {
                String key = (String) set[i];
                values.put(all.stream().filter(o -> o.key().equals(key)).findFirst().orElseThrow(), set[i + 1]);
            }
        ClientState.apply(values, rules, budget);
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(null);
        mc.tick(); // a world joined since the last tick is taken note of now
        mc.f_91061_.clearParticles();
        SpawnGate.resetStats();
    }

    static long dropped(String reason) { return SpawnGate.droppedByReason().get(reason); }

    static ParticleEntry entry(String key) {
        return ParticleCatalog.entries().stream().filter(e -> e.key.equals(key)).findFirst().orElseThrow();
    }
}
