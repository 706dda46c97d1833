package com.quabedex.particull.client;

import com.electronwill.nightconfig.toml.TomlParser;
import com.quabedex.particull.PartiCull;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

/** Backs up an unreadable TOML config file and replaces it with an empty one. */
public final class ConfigRecovery {

    /**
     * Preserves the exact unreadable original next to it and overwrites the
     * file with a comment-only, empty TOML document.
     */
    public static void check(Path file) {
        // Missing files and directories are skipped.
        if (!Files.isRegularFile(file)) return;
        try (BufferedReader reader = Files.newBufferedReader(file)) {
            // The parse result is discarded; only whether parsing succeeds matters, and any
            // runtime error counts as unreadable.
            new TomlParser().parse(reader);
        } catch (IOException | RuntimeException parseFailure) {
            try {
                // The random suffix keeps each recovery in its own file. Files.copy without
                // REPLACE_EXISTING never overwrites an earlier backup.
                Path backup = file.resolveSibling(file.getFileName() + ".broken-" + UUID.randomUUID());
                Files.copy(file, backup);
                // The file is overwritten only after the copy succeeded; if the copy fails, the
                // original is left as it was.
                Files.writeString(file, "# PartiCull: unreadable original preserved in "
                        + backup.getFileName() + "\n");
                PartiCull.LOGGER.warn("Recovered unreadable PartiCull TOML; original preserved in {}",
                        backup.getFileName());
            } catch (IOException backupFailure) {
                PartiCull.LOGGER.warn("Could not preserve unreadable PartiCull TOML; leaving it unchanged: {}",
                        backupFailure.getMessage());
            }
        }
    }
}
