// Stand-in for Forge's ModLoadingContext: records the configs and extension points the mod registers.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    public final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Supplier<?>> extensionPoints = new HashMap<>();

    public static ModLoadingContext get() { return INSTANCE; }

    /**
     * Only appends to configs; Forge instead adds the config to the active mod's container.
     */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec, fileName));
    }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) { extensionPoints.put(point, extension); }

    @SuppressWarnings("unchecked")
    public <T> T extension(Class<T> point) {
        Supplier<?> supplier = extensionPoints.get(point);
        return supplier == null ? null : (T) supplier.get();
    }

    public int extensionCount() { return extensionPoints.size(); }
}
