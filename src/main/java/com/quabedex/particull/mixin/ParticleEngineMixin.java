/*
 * Wraps ParticleEngine's particle creation in three hooks. At the head of createParticle, while
 * active on the game thread, it resolves the type's registered entry and any pending
 * weather-context entry. It then cancels creation with a null result if
 * SpawnGate.blockBeforeCreate rejects the chosen entry. The factory call inside createParticle is
 * redirected so the built particle is tagged with an identity entry and the weather context is
 * consumed. Every add then passes through SpawnGate.shouldSpawn for final admission.
 */
package com.quabedex.particull.mixin;

import com.quabedex.particull.core.ParticleCatalog;
import com.quabedex.particull.core.ParticleEntry;
import com.quabedex.particull.core.RuntimeConfig;
import com.quabedex.particull.core.SpawnGate;
import com.quabedex.particull.core.WeatherContext;
import com.quabedex.particull.duck.ParticleMetadata;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Particle creation and admission boundary. */
@Mixin(value = ParticleEngine.class, priority = 900)
public abstract class ParticleEngineMixin {

    /**
     * Shadow of the engine method that the redirect calls in place of makeParticle; mixin supplies
     * the real body, so this throw never runs.
     */
    @Shadow
    private <T extends ParticleOptions> Particle m_107395_(T options,
                                                           double x, double y, double z,
                                                           double vx, double vy, double vz) { throw new AssertionError(); }

    @Inject(method = "createParticle", at = @At("HEAD"), cancellable = true)
    private void particull$earlyBan(ParticleOptions options, double x, double y, double z,
                                   double vx, double vy, double vz,
                                   CallbackInfoReturnable<Particle> cir) {
        RuntimeConfig c = RuntimeConfig.current;
        // These early returns leave the weather context untouched, so a pending entry stays for
        // the factory redirect.
        if (c == null || !c.active() || !Minecraft.m_91087_().m_18695_()) return;

        ParticleEntry registered = ParticleCatalog.registered(options.m_6012_());
        ParticleEntry contextual = WeatherContext.peek();
        // Links the contextual entry to the type's registered entry before the gate sees it.
        if (contextual != null) contextual.registryFallback = registered;
        // The contextual entry takes precedence over the registered one. On a block it is taken
        // here, because cancelling createParticle means the redirect never runs for this call.
        if (SpawnGate.blockBeforeCreate(contextual != null ? contextual : registered)) {
            WeatherContext.take();
            cir.setReturnValue(null);
        }
    }

    @Redirect(method = "createParticle",
              at = @At(value = "INVOKE",
                       target = "Lnet/minecraft/client/particle/ParticleEngine;makeParticle(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)Lnet/minecraft/client/particle/Particle;"))
    private Particle particull$identifiedFactory(ParticleEngine engine, ParticleOptions options,
                                                 double x, double y, double z,
                                                 double vx, double vy, double vz) {
        RuntimeConfig c = RuntimeConfig.current;
        // With emergency mode or off the game thread, the factory runs untagged and the
        // weather context is left in place.
        if (c == null || c.emergency || !Minecraft.m_91087_().m_18695_()) {
            return m_107395_(options, x, y, z, vx, vy, vz);
        }

        // Reached even when active() is false, so particles are still tagged while the mod is
        // inactive. The context is taken before the factory runs, so it is consumed even when the
        // factory returns null.
        ParticleEntry contextual = WeatherContext.take();
        ParticleEntry registered = ParticleCatalog.registered(options.m_6012_());
        Particle particle = m_107395_(options, x, y, z, vx, vy, vz);
        if (particle != null) {
            ParticleMetadata meta = (ParticleMetadata) particle;
            // Identity priority is the weather context, then any entry already on the particle,
            // then the registered entry. For example, with no context and no prior entry,
            // registered is used and no fallback is set because identity equals registered.
            ParticleEntry identity = contextual != null ? contextual : meta.particull$getEntry();
            if (identity == null) identity = registered;
            if (identity != null && identity != registered) identity.registryFallback = registered;
            // setEntry also copies type id and tier and sets hasMeta, and a null identity clears
            // them back to the untagged defaults.
            meta.particull$setEntry(identity);
        }
        return particle;
    }

    /**
     * Final admission check on every add. A rejected particle is cancelled here and, if still
     * alive, removed first.
     */
    @Inject(method = "add(Lnet/minecraft/client/particle/Particle;)V", at = @At("HEAD"), cancellable = true)
    private void particull$filterSpawn(Particle particle, CallbackInfo ci) {
        // This check runs whatever the config state is, and the decision rests with SpawnGate.
        if (!SpawnGate.shouldSpawn(particle)) {
            if (particle.m_107276_()) particle.m_107274_();
            ci.cancel();
        }
    }
}
