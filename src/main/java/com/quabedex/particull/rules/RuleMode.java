package com.quabedex.particull.rules;

import java.util.Locale;

/** How SpawnGate treats one particle type; DEFAULT means no rule is set. */
public enum RuleMode {
    DEFAULT, UNTOUCHED, OPTIMIZE, BLOCK;

    /** The screen appends ".tip" to this key for the mode's tooltip. */
    public String translationKey() {
        return "particull.mode." + name().toLowerCase(Locale.ROOT);
    }
}
