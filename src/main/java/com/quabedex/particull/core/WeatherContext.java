package com.quabedex.particull.core;

/**
 * Holds a single pending weather particle entry.
 */
public final class WeatherContext {

    /**
     * Single slot: storing an entry before take() displaces the previous one, which replace()
     * returns so the caller can restore it.
     */
    private static ParticleEntry next;

    public static ParticleEntry peek() { return next; }

    /** Stores the entry and returns the previously stored one. */
    public static ParticleEntry replace(ParticleEntry entry) {
        ParticleEntry old = next;
        next = entry;
        return old;
    }

    /** Returns the stored entry and clears it. */
    public static ParticleEntry take() { return replace(null); }

    private WeatherContext() {}
}
