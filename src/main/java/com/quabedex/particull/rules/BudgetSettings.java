package com.quabedex.particull.rules;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

/**
 * The active-particle limit and the type/mod priorities kept in particull-budget.json, e.g.
 * {@code {"limit": 100, "priorities": {"type:minecraft:flame": "HIGH"}}}.
 */
public final class BudgetSettings {
    /**
     * limit is clamped to 0..1,000,000, where 0 turns the limit off. Priority keys are
     * {@code type:<particle key>} or {@code mod:<modId>}.
     */
    public record Snapshot(int limit, Map<String, ParticlePriority> priorities) {
        public Snapshot {
            limit = Math.max(0, Math.min(1_000_000, limit));
            // A sorted, unmodifiable copy, so later edits to the caller's map do not leak in.
            priorities = Collections.unmodifiableMap(new TreeMap<>(priorities));
        }
    }

    private static final Snapshot DEFAULTS = new Snapshot(0, Map.of());
    private final JsonFile json;
    private Snapshot current = DEFAULTS;

    public BudgetSettings(Path file, Consumer<String> warn) {
        json = new JsonFile(file, warn);
    }

    /** A missing or unreadable file gives the defaults; neither is written here. */
    public void load() {
        Snapshot loaded = json.read(BudgetSettings::parse);
        current = loaded != null ? loaded : DEFAULTS;
    }

    public Snapshot current() {
        return current;
    }

    /** Writes the file first; current changes only when the write succeeded. */
    public void save(Snapshot snapshot) throws IOException {
        JsonObject root = new JsonObject();
        root.addProperty("limit", snapshot.limit());
        JsonObject priorities = new JsonObject();
        snapshot.priorities().forEach((key, priority) -> priorities.addProperty(key, priority.name()));
        root.add("priorities", priorities);
        json.write(root);
        current = snapshot;
    }

    /** "" unless the file was unreadable at load. */
    public String loadWarning() {
        return json.warning;
    }

    private static Snapshot parse(JsonObject root) {
        Map<String, ParticlePriority> priorities = new TreeMap<>();
        // Both fields are required; a missing one throws and makes the whole file unreadable.
        for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("priorities").entrySet())
            priorities.put(entry.getKey(), ParticlePriority.valueOf(entry.getValue().getAsString()));
        return new Snapshot(root.get("limit").getAsInt(), priorities);
    }
}
