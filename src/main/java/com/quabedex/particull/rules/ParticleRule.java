package com.quabedex.particull.rules;

/**
 * One particle type's rule. A manual rule keeps its mode; a migrated rule comes from a legacy
 * {@code id=probability} line and only applies while the legacy per-type option is on.
 */
public record ParticleRule(RuleMode mode, double probability, boolean migrated) {
    /** The absence of a rule. */
    public static final ParticleRule DEFAULT = new ParticleRule(RuleMode.DEFAULT, 1.0, false);

    public static ParticleRule manual(RuleMode mode) {
        return new ParticleRule(mode, 1.0, false);
    }

    /** The probability is already clamped to 0..1 by PerTypeConfig. */
    static ParticleRule fromLegacy(double probability) {
        // A legacy 0 meant "never spawn", which is what BLOCK does; any other value is kept as
        // the OPTIMIZE probability.
        if (probability <= 0.0) return new ParticleRule(RuleMode.BLOCK, probability, true);
        return new ParticleRule(RuleMode.OPTIMIZE, probability, true);
    }

    /** legacyEnabled is the perTypeEnabled option. */
    public RuleMode effectiveMode(boolean legacyEnabled) {
        // With the legacy option off, a migrated rule acts as if it were not there.
        return migrated && !legacyEnabled ? RuleMode.DEFAULT : mode;
    }
}
