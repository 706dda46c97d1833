package com.quabedex.particull.rules;

import java.util.Locale;

/** Importance of a particle type or mod; HIGH and LOW replace the tier, DEFAULT keeps it. */
public enum ParticlePriority {
    DEFAULT, HIGH, LOW;

    public String translationKey() {
        return "particull.priority." + name().toLowerCase(Locale.ROOT);
    }
}
