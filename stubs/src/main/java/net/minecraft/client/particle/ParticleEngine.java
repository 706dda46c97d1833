// Stand-in for Minecraft's ParticleEngine: makes particles of registered types, queues added particles and
// moves them into their groups on tick, as the game does. Method names follow the mod's mixin annotations.
package net.minecraft.client.particle;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class ParticleEngine {
    /** Live particles, grouped as the game groups them by render type (here: by class). */
    private final Map<Class<?>, Queue<Particle>> f_107289_ = new LinkedHashMap<>();
    /** Particles added since the last tick. */
    private final Queue<Particle> f_107294_ = new ArrayDeque<>();
    /** Lifetime in ticks of the particles the stand-in's factories make. */
    public int lifetime = 20;

    /** A particle made by the stand-in's factory for a registered type. */
    public static final class Made extends Particle {
        public final ResourceLocation type;
        Made(ResourceLocation type, double x, double y, double z, int lifetime) { super(x, y, z, lifetime); this.type = type; }
        @Override public String describe() { return type.toString(); }
    }

    public Particle createParticle(ParticleOptions options, double x, double y, double z, double vx, double vy, double vz) {
        Particle particle = makeParticle(options, x, y, z, vx, vy, vz);
        if (particle != null) {
            add(particle);
            return particle;
        }
        return null;
    }

    private <T extends ParticleOptions> Particle makeParticle(T options, double x, double y, double z, double vx, double vy, double vz) {
        return m_107395_(options, x, y, z, vx, vy, vz);
    }

    /** The factory: null for a type with no provider (not registered). */
    private <T extends ParticleOptions> Particle m_107395_(T options, double x, double y, double z, double vx, double vy, double vz) {
        ResourceLocation id = ForgeRegistries.PARTICLE_TYPES.getKey(options.m_6012_());
        return id == null ? null : new Made(id, x, y, z, lifetime);
    }

    public void add(Particle particle) {
        f_107294_.add(particle);
    }

    public void tick() {
        for (Queue<Particle> group : f_107289_.values()) {
            group.forEach(Particle::m_5989_);
            group.removeIf(particle -> !particle.m_107276_());
        }
        Particle particle;
        while ((particle = f_107294_.poll()) != null) f_107289_.computeIfAbsent(particle.getClass(), k -> new ArrayDeque<>()).add(particle);
    }

    public void clearParticles() {
        f_107289_.clear();
        f_107294_.clear();
    }

    /** countParticles */
    public String m_107403_() {
        return String.valueOf(all().size());
    }

    /** Every live and queued particle, for the stand-in client's "particles". */
    public List<Particle> all() {
        List<Particle> all = new ArrayList<>(f_107294_);
        f_107289_.values().forEach(all::addAll);
        return all;
    }
}
