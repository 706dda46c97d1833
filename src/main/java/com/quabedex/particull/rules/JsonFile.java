package com.quabedex.particull.rules;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.function.Function;

/** Reads and writes the pretty-printed JSON file behind RuleStore or BudgetSettings. */
final class JsonFile {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path file;
    private final Consumer<String> warn;
    /** Empty unless the last read found an unreadable file. */
    String warning = "";

    JsonFile(Path file, Consumer<String> warn) {
        this.file = file;
        this.warn = warn;
    }

    /**
     * Returns the parsed file, or null when it is missing or unreadable. Only an unreadable file
     * sets warning, so callers tell the two apart by it.
     */
    <T> T read(Function<JsonObject, T> parse) {
        warning = "";
        if (!Files.exists(file)) return null;
        try {
            // Broken JSON, a non-object top level, missing fields and unknown enum names all end
            // up here as an IOException or a runtime error.
            return parse.apply(JsonParser.parseString(Files.readString(file)).getAsJsonObject());
        } catch (IOException | RuntimeException e) {
            // The file is left as it is; it is only replaced by the next save.
            warning = "Could not read " + file.getFileName() + ", so defaults are used until the next save.";
            warn.accept(warning);
            return null;
        }
    }

    /** Writes json over the file, creating its folder first. */
    void write(JsonObject json) throws IOException {
        Path parent = file.getParent();
        if (parent != null) Files.createDirectories(parent);
        Files.writeString(file, GSON.toJson(json));
        // The unreadable file is now replaced, so there is nothing left to warn about.
        warning = "";
    }

    /** Writes json, reporting a failure through warn instead of throwing. */
    void tryWrite(JsonObject json) {
        try {
            write(json);
        } catch (IOException e) {
            warn.accept("Could not write " + file.getFileName() + ": " + e);
        }
    }
}
