// Stand-in for Forge's registries: the particle type registry, filled by the stand-in client.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistries {
    public static final Registry<ParticleType<?>> PARTICLE_TYPES = new Registry<>();

    public static class Registry<T> {
        private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

        /**
         * A repeated id silently replaces the earlier value here; Forge rejects a name registered
         * twice.
         */
        public void register(ResourceLocation id, T value) { entries.put(id, value); }
        public T getValue(ResourceLocation id) { return entries.get(id); }
        public Collection<T> getValues() { return entries.values(); }

        public ResourceLocation getKey(T value) {
            for (Map.Entry<ResourceLocation, T> entry : entries.entrySet()) if (entry.getValue() == value) return entry.getKey();
            return null;
        }
    }
}
