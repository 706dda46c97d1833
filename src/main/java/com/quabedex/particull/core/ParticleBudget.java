package com.quabedex.particull.core;

import com.quabedex.particull.PartiCull;
import com.quabedex.particull.client.ClientState;
import com.quabedex.particull.compat.CompatibilityState;
import com.quabedex.particull.duck.ParticleMetadata;
import com.quabedex.particull.duck.ParticlePopulation;
import com.quabedex.particull.rules.ParticlePriority;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;

/**
 * The active census and the N limiter. After each engine tick the census counts the live particles,
 * per entry and in total; while the last count reached the limit, new particles are rejected unless
 * their priority is HIGH. It also feeds the inspector's per-entry counts.
 */
public final class ParticleBudget {
    /** An entry counts as recent for 100 client ticks (5 s) after it was counted or dropped. */
    private static final long RECENT_TICKS = 100;
    /** Set while the inspector tab is shown, so the census runs even with the limit off. */
    public static volatile boolean inspectorOpen;
    private static int limit;
    /** Number of the last census pass; each particle is counted once per pass. */
    private static long epoch;
    /** Raised on a world change, so every particle is counted once more as accepted. */
    private static long generation = 1;
    private static int active;
    /** False until a pass has counted since the last reset, so an old or missing count limits nothing. */
    private static boolean counted;
    private static String unavailable = "";
    private static long ticks;
    private static final Map<ParticleEntry, Long> LAST_SEEN = new IdentityHashMap<>();

    /** Recounts at once (the census takes the saved limit), after Apply and when the inspector opens. */
    public static void refreshPopulation() {
        if (Minecraft.m_91087_().f_91061_ instanceof ParticlePopulation population) population.particull$collectPopulation();
    }

    /** True while the last census counted at least the limit and the entry is not HIGH priority. */
    public static boolean rejects(ParticleEntry entry) {
        return limit > 0 && counted && active >= limit && unavailableReason().isEmpty()
                && (entry == null || entry.priority != ParticlePriority.HIGH);
    }

    /** Records a drop under SpawnGate's reason index. */
    public static void rejected(ParticleEntry entry, int reasonIndex) {
        if (entry == null) return;
        entry.statistics.rejected++;
        entry.statistics.reasons[reasonIndex]++;
        LAST_SEEN.put(entry, ticks);
    }

    /** World switch or cleared particles: the count starts over and the limiter is tried again. */
    public static void worldChanged() {
        epoch++;
        generation++;
        active = 0;
        counted = false;
        unavailable = "";
    }

    public static void clientTick() { ticks++; }

    /** Starts a census pass while the limit is on or the inspector is open. */
    public static boolean beginCensus() {
        limit = ClientState.budget().current().limit();
        if (!unavailableReason().isEmpty() || limit == 0 && !inspectorOpen) return false;
        epoch++;
        active = 0;
        counted = true;
        return true;
    }

    public static void collect(Particle particle) {
        ParticleMetadata meta = (ParticleMetadata) particle;
        if (meta.particull$getCensusEpoch() == epoch) return;
        meta.particull$setCensusEpoch(epoch);
        active++;
        ParticleEntry entry = meta.particull$getEntry();
        if (entry == null) return;
        entry.statistics.count(epoch);
        LAST_SEEN.put(entry, ticks);
        if (meta.particull$getAdmissionGeneration() != generation) {
            meta.particull$setAdmissionGeneration(generation);
            entry.statistics.accepted++;
        }
    }

    /** Turns census and limiter off, e.g. for a particle container the census cannot read. */
    public static void unavailable(String reason) {
        if (unavailable.isEmpty()) PartiCull.LOGGER.warn(reason);
        unavailable = reason;
        active = 0;
        counted = false;
    }

    public static String unavailableReason() {
        return CompatibilityState.asyncParticles ? CompatibilityState.ASYNC_CENSUS_REASON : unavailable;
    }

    /** True when the census counts can be trusted. */
    public static boolean available() { return counted && unavailableReason().isEmpty(); }

    public static boolean recent(ParticleEntry entry) {
        Long seen = LAST_SEEN.get(entry);
        return seen != null && ticks - seen <= RECENT_TICKS;
    }

    public static long epoch() { return epoch; }
    public static int active() { return active; }
}
