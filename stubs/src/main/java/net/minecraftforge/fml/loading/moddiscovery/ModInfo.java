// Stand-in for Forge's ModInfo, with the file that holds the mod (its ModFileInfo and ModFile folded in).
package net.minecraftforge.fml.loading.moddiscovery;

import java.nio.file.Path;

public class ModInfo {
    private final String modId, displayName;
    private final Path file;

    public ModInfo(String modId, String displayName, Path file) { this.modId = modId; this.displayName = displayName; this.file = file; }

    public String getModId() { return modId; }
    public String getDisplayName() { return displayName; }
    public ModInfo getOwningFile() { return this; }
    public ModInfo getFile() { return this; }
    public Path getFilePath() { return file; }
}
