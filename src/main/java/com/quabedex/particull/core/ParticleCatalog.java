package com.quabedex.particull.core;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quabedex.particull.PartiCull;
import com.quabedex.particull.client.ClientPlatform;
import com.quabedex.particull.client.ClientState;
import com.quabedex.particull.rules.ParticlePriority;
import com.quabedex.particull.rules.ParticleRule;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.particle.Particle;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Every particle identity the mod knows: one entry per registered particle type, keyed by its id,
 * and one per particle class added straight to the engine, keyed by its class name. Direct classes
 * met in play are saved to particull-discovery.json and listed again, unobserved, on the next launch.
 */
public final class ParticleCatalog {
    /** Past this many direct classes no new entry is made, so a mod minting classes cannot grow the list without end. */
    private static final int DISCOVERY_LIMIT = 256;
    /** Sorted by key, so the Particles tab lists entries in a stable order. */
    private static final Map<String, ParticleEntry> ENTRIES = new TreeMap<>();
    private static final Map<ParticleType<?>, ParticleEntry> REGISTERED = new IdentityHashMap<>();
    private static final Map<Class<?>, ParticleEntry> DIRECT = new HashMap<>();
    private static volatile int revision;
    private static boolean limitReached;

    /** Lists the saved discoveries, then the registry, with their rules. */
    public static void initialize() {
        loadDiscovery();
        reloadRegistry();
    }

    /**
     * Adds entries for newly registered types and drops those of types that are gone; entries that
     * stay keep their statistics.
     */
    public static void reloadRegistry() {
        Map<ParticleType<?>, ParticleEntry> previous = new IdentityHashMap<>(REGISTERED);
        REGISTERED.clear();
        previous.values().forEach(entry -> ENTRIES.remove(entry.key));
        for (ParticleType<?> type : ForgeRegistries.PARTICLE_TYPES.getValues()) {
            ParticleEntry entry = previous.get(type);
            if (entry == null) entry = registeredEntry(type);
            if (entry != null) { REGISTERED.put(type, entry); ENTRIES.put(entry.key, entry); }
        }
        revision++;
        refreshRules();
    }

    /** Puts each key's rule and its priority (type first, then its mod) onto the entries. */
    public static void refreshRules() {
        Map<String, ParticleRule> rules = ClientState.rules().snapshot();
        Map<String, ParticlePriority> priorities = ClientState.budget().current().priorities();
        for (ParticleEntry entry : ENTRIES.values()) apply(entry, rules, priorities);
    }

    /** The entry of a registered type; a type registered since the last reload gets one now. */
    public static ParticleEntry registered(ParticleType<?> type) {
        ParticleEntry entry = REGISTERED.get(type);
        if (entry != null || type == null) return entry;
        entry = registeredEntry(type);
        if (entry != null) {
            REGISTERED.put(type, entry);
            add(entry);
        }
        return entry;
    }

    /**
     * The entry of a particle added straight to the engine, identified by its class. Null once the
     * discovery limit is reached for a class not yet known.
     */
    public static ParticleEntry direct(Particle particle) {
        Class<?> type = particle.getClass();
        ParticleEntry entry = DIRECT.get(type);
        if (entry != null) return entry;
        entry = ENTRIES.get(type.getName());
        if (entry != null) {
            // A saved discovery is met again: it is observed from now on.
            entry.available = true;
            revision++;
        } else {
            if (directCount() >= DISCOVERY_LIMIT) { limitReached = true; return null; }
            ClientPlatform.ModInfo mod = modOf(type);
            String name = type.getName().substring(type.getName().lastIndexOf('.') + 1);
            entry = new ParticleEntry(type.getName(), name, mod == null ? "custom" : mod.id(),
                    mod == null ? "custom" : mod.name(), false, false, type.getName(), true);
            add(entry);
        }
        DIRECT.put(type, entry);
        return entry;
    }

    public static List<ParticleEntry> entries() { return new ArrayList<>(ENTRIES.values()); }
    public static int revision() { return revision; }
    public static boolean discoveryLimitReached() { return limitReached; }

    /** Writes the direct classes, met now or saved before, to the discovery file. */
    public static void saveDiscovery() {
        JsonArray classes = new JsonArray();
        for (ParticleEntry entry : ENTRIES.values()) {
            if (entry.className.isEmpty()) continue;
            JsonObject json = new JsonObject();
            json.addProperty("className", entry.className);
            json.addProperty("modId", entry.modId);
            json.addProperty("modName", entry.modName);
            classes.add(json);
        }
        try {
            Files.writeString(discoveryFile(), new GsonBuilder().setPrettyPrinting().create().toJson(classes));
        } catch (IOException e) {
            PartiCull.LOGGER.warn("Could not save PartiCull particle discovery: {}", e.toString());
        }
    }

    private static void loadDiscovery() {
        Path file = discoveryFile();
        if (!Files.exists(file)) return;
        try {
            for (var element : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
                JsonObject json = element.getAsJsonObject();
                String className = json.get("className").getAsString();
                if (ENTRIES.containsKey(className) || directCount() >= DISCOVERY_LIMIT) continue;
                ENTRIES.put(className, new ParticleEntry(className, className.substring(className.lastIndexOf('.') + 1),
                        json.get("modId").getAsString(), json.get("modName").getAsString(), false, false, className, false));
            }
        } catch (IOException | RuntimeException e) {
            // Discovery only fills the list ahead of play, so an unreadable file is skipped.
            PartiCull.LOGGER.warn("Ignored unreadable PartiCull particle discovery: {}", e.toString());
        }
    }

    private static ParticleEntry registeredEntry(ParticleType<?> type) {
        ResourceLocation id = ForgeRegistries.PARTICLE_TYPES.getKey(type);
        if (id == null) return null;
        String modName = ClientPlatform.mods().stream().filter(mod -> mod.id().equals(id.m_135827_()))
                .map(ClientPlatform.ModInfo::name).findFirst().orElse(id.m_135827_());
        ParticleEntry entry = new ParticleEntry(id.toString(), id.m_135815_(), id.m_135827_(), modName, false, false, "", true);
        entry.registryId = id;
        entry.tier = TierResolver.resolveTier(id);
        return entry;
    }

    /** The loaded mod whose file holds the class, or null when none does. */
    private static ClientPlatform.ModInfo modOf(Class<?> type) {
        CodeSource source = type.getProtectionDomain().getCodeSource();
        if (source == null) return null;
        try {
            Path path = Path.of(source.getLocation().toURI()).getFileName();
            String fileName = path == null ? "" : path.toString();
            return ClientPlatform.mods().stream().filter(mod -> mod.fileName().equals(fileName)).findFirst().orElse(null);
        } catch (Exception e) {
            return null;
        }
    }

    private static void add(ParticleEntry entry) {
        ENTRIES.put(entry.key, entry);
        apply(entry, ClientState.rules().snapshot(), ClientState.budget().current().priorities());
        revision++;
    }

    private static void apply(ParticleEntry entry, Map<String, ParticleRule> rules, Map<String, ParticlePriority> priorities) {
        entry.rule = rules.getOrDefault(entry.key, ParticleRule.DEFAULT);
        entry.priority = priorities.getOrDefault("type:" + entry.key,
                priorities.getOrDefault("mod:" + entry.modId, ParticlePriority.DEFAULT));
    }

    private static long directCount() { return ENTRIES.values().stream().filter(entry -> !entry.className.isEmpty()).count(); }
    private static Path discoveryFile() { return ClientPlatform.configDir().resolve("particull-discovery.json"); }
}
