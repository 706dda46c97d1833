package com.quabedex.particull.rules;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * One config value as the screen edits it: its key, kind, bounds, and how to read and write it.
 * For BOOLEAN options min and max are unused.
 */
public record UiOption(String key, Kind kind, double min, double max,
                       Supplier<Object> reader, Consumer<Object> writer) {
    public enum Kind { BOOLEAN, INTEGER, DOUBLE }

    /** Converts value to this option's type and bounds: a Boolean, an Integer or a Double. */
    public Object normalize(Object value) {
        return switch (kind) {
            // Anything other than Boolean.TRUE, null included, becomes false.
            case BOOLEAN -> Boolean.TRUE.equals(value);
            // Rounded before clamping, so a slider value of 59.6 becomes 60.
            case INTEGER -> (int) Math.max(min, Math.min(max, Math.round(((Number) value).doubleValue())));
            case DOUBLE -> Math.max(min, Math.min(max, ((Number) value).doubleValue()));
        };
    }
}
