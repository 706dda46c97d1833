package com.quabedex.particull.rules;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

/**
 * The per-type rules kept in particull-rules.json, e.g.
 * {@code {"minecraft:smoke": {"mode": "OPTIMIZE", "probability": 0.3, "migrated": true}}}.
 */
public final class RuleStore {
    private final JsonFile json;
    private Map<String, ParticleRule> current = new TreeMap<>();

    public RuleStore(Path file, Consumer<String> warn) {
        json = new JsonFile(file, warn);
    }

    /** migrated holds the legacy id=probability lines; their rules are the defaults. */
    public void load(Map<String, Double> migrated) {
        Map<String, ParticleRule> defaults = new TreeMap<>();
        migrated.forEach((id, probability) -> defaults.put(id, ParticleRule.fromLegacy(probability)));
        Map<String, ParticleRule> loaded = json.read(RuleStore::parse);
        current = loaded != null ? loaded : defaults;
        // A missing file (no warning) gets the defaults written at once, so the legacy lines show
        // up in it on the first start. An unreadable one is left alone.
        if (loaded == null && json.warning.isEmpty()) json.tryWrite(toJson(defaults));
    }

    /** Returns a sorted copy, so edits to it never reach the store. */
    public Map<String, ParticleRule> snapshot() {
        return new TreeMap<>(current);
    }

    /** Writes the file first; current changes only when the write succeeded. */
    public void save(Map<String, ParticleRule> rules) throws IOException {
        json.write(toJson(rules));
        current = new TreeMap<>(rules);
    }

    /** "" unless the file was unreadable at load. */
    public String loadWarning() {
        return json.warning;
    }

    private static Map<String, ParticleRule> parse(JsonObject root) {
        Map<String, ParticleRule> rules = new TreeMap<>();
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            // Every field is required; a missing one throws and makes the whole file unreadable.
            JsonObject rule = entry.getValue().getAsJsonObject();
            rules.put(entry.getKey(), new ParticleRule(RuleMode.valueOf(rule.get("mode").getAsString()),
                    rule.get("probability").getAsDouble(), rule.get("migrated").getAsBoolean()));
        }
        return rules;
    }

    private static JsonObject toJson(Map<String, ParticleRule> rules) {
        JsonObject root = new JsonObject();
        // Sorted, so the file lists the ids in order.
        new TreeMap<>(rules).forEach((id, rule) -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("mode", rule.mode().name());
            entry.addProperty("probability", rule.probability());
            entry.addProperty("migrated", rule.migrated());
            root.add(id, entry);
        });
        return root;
    }
}
