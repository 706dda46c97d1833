package com.quabedex.particull.duck;

/** Any non-vanilla grouped particle container which participates in PartiCull's active census. */
public interface ParticleBucket {
    /**
     * Called by the census for any bucket that is not a plain Collection.
     */
    void particull$collectParticles();
}
