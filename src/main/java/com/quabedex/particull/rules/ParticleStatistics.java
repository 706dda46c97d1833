package com.quabedex.particull.rules;

/** Per-entry counters: admissions, drops by SpawnGate reason index, and the last census count. */
public final class ParticleStatistics {
    public long accepted, rejected;
    /** Drops by SpawnGate's reason index: 0 KILL_ALL, 1 POTION, 2 PER_TYPE_ZERO, 3 P_ZERO, 4 RNG, 5 ACTIVE_LIMIT. */
    public final long[] reasons = new long[6];
    private long epoch;
    private int active;

    /** Counts one live particle in the census pass numbered epoch; a new pass starts from zero. */
    public void count(long epoch) {
        if (this.epoch != epoch) { this.epoch = epoch; active = 0; }
        active++;
    }

    /** Live particles counted in the given census pass; zero when this entry was not met in it. */
    public int active(long epoch) { return this.epoch == epoch ? active : 0; }
}
