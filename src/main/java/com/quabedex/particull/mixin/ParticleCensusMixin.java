/*
 * Runs a particle census after every ParticleEngine tick and tells ParticleBudget of a world
 * change after clearParticles. Each value in the shadowed map is type-tested. For a plain
 * collection, each Particle goes to ParticleBudget.collect, and a grouped container collects
 * itself. Any other container type makes the census unavailable and ends the pass. The shadowed
 * queue's particles are collected after the map.
 */
package com.quabedex.particull.mixin;

import com.quabedex.particull.core.ParticleBudget;
import com.quabedex.particull.duck.ParticleBucket;
import com.quabedex.particull.duck.ParticlePopulation;

import java.util.Collection;
import java.util.Map;
import java.util.Queue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ParticleEngine.class)
public abstract class ParticleCensusMixin implements ParticlePopulation {
    @Shadow @Final private Map<?, ?> f_107289_;
    @Shadow @Final private Queue<Particle> f_107294_;

    @Inject(method = "tick", at = @At("RETURN"))
    private void particull$census(CallbackInfo ci) {
        particull$collectPopulation();
    }

    @Inject(method = "clearParticles", at = @At("RETURN"))
    private void particull$cleared(CallbackInfo ci) {
        ParticleBudget.worldChanged();
    }

    @Override
    public void particull$collectPopulation() {
        // Runs only on the game thread and only when beginCensus grants a pass.
        if (Minecraft.m_91087_().m_18695_() && ParticleBudget.beginCensus()) {
            // The map is declared Map<?, ?>, so each value is held as Object and tested by type.
            for (Object bucket : f_107289_.values()) {
                if (bucket instanceof Collection<?> particles) {
                    for (Object value : particles) {
                        if (value instanceof Particle particle) {
                            ParticleBudget.collect(particle);
                        }
                    }
                } else if (bucket instanceof ParticleBucket grouped) {
                    grouped.particull$collectParticles();
                } else {
                    ParticleBudget.unavailable(
                            "Unrecognized particle container: active census and N limiter disabled; other PartiCull features remain active.");
                    // Particles from earlier buckets stay collected for this pass, while the
                    // remaining buckets and the queue loop are skipped.
                    return;
                }
            }
            // The queue is walked in the same pass, after all map buckets.
            for (Particle particle : f_107294_) {
                ParticleBudget.collect(particle);
            }
        }
    }
}
