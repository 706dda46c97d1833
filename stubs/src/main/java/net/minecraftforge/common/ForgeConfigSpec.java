// Stand-in for Forge's ForgeConfigSpec: typed values with defaults and ranges, read from and written to a
// TOML file through night-config. Loading corrects missing or invalid values to their defaults and saves;
// as in Forge, the file is opened with autosave, so a value that is set is written at once.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.apache.commons.lang3.tuple.Pair;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> comments;
    private CommentedFileConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> comments) {
        this.values = values; this.comments = comments;
    }

    /** Loads the file (created when missing), writes back defaults for missing or invalid values. */
    public void load(Path file) {
        CommentedFileConfig loaded = CommentedFileConfig.builder(file).sync().autosave().preserveInsertionOrder().build();
        loaded.load();
        for (ConfigValue<?> value : values) {
            // A number outside its range is reset to the default here, whereas Forge clamps it to
            // the nearest bound.
            if (!value.valid(loaded.get(value.path))) loaded.set(value.path, value.defaultValue);
        }
        comments.forEach((path, comment) -> loaded.setComment(path, " " + comment));
        config = loaded;
        save();
    }

    public void save() {
        if (config != null) config.save();
    }

    private CommentedConfig config() {
        if (config == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
        return config;
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private ForgeConfigSpec spec;
        private String comment;

        public Builder comment(String comment) { this.comment = comment; return this; }

        public Builder push(String name) {
            path.add(name);
            takeComment(List.copyOf(path));
            return this;
        }

        public Builder pop() { path.remove(path.size() - 1); return this; }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(this, key(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(this, key(name), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(this, key(name), defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> name, Supplier<List<? extends T>> defaultSupplier,
                                                                      Predicate<Object> elementValidator) {
            List<String> full = new ArrayList<>(path);
            full.addAll(name);
            takeComment(full);
            return add(new ConfigValue<>(this, full, defaultSupplier.get(),
                    raw -> raw instanceof List<?> list && list.stream().allMatch(elementValidator)));
        }

        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
            T built = consumer.apply(this);
            spec = new ForgeConfigSpec(values, comments);
            return Pair.of(built, spec);
        }

        private List<String> key(String name) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            takeComment(full);
            return full;
        }

        private void takeComment(List<String> key) {
            if (comment != null) comments.put(key, comment);
            comment = null;
        }

        private <V extends ConfigValue<?>> V add(V value) { values.add(value); return value; }
    }

    public static class ConfigValue<T> {
        private final Builder builder;
        final List<String> path;
        final T defaultValue;
        private final Predicate<Object> validator;

        ConfigValue(Builder builder, List<String> path, T defaultValue, Predicate<Object> validator) {
            this.builder = builder; this.path = path; this.defaultValue = defaultValue; this.validator = validator;
        }

        boolean valid(Object raw) { return raw != null && validator.test(raw); }

        @SuppressWarnings("unchecked")
        protected T convert(Object raw) { return (T) raw; }

        public T get() {
            Object raw = builder.spec.config().get(path);
            return valid(raw) ? convert(raw) : defaultValue;
        }

        public void set(T value) { builder.spec.config().set(path, value); }
        public T getDefault() { return defaultValue; }
        public void save() { builder.spec.save(); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder builder, List<String> path, boolean defaultValue) {
            super(builder, path, defaultValue, raw -> raw instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder builder, List<String> path, int defaultValue, int min, int max) {
            super(builder, path, defaultValue, raw -> raw instanceof Number n && n.doubleValue() == n.intValue()
                    && n.intValue() >= min && n.intValue() <= max);
        }
        @Override protected Integer convert(Object raw) { return ((Number) raw).intValue(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder builder, List<String> path, double defaultValue, double min, double max) {
            super(builder, path, defaultValue, raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max);
        }
        @Override protected Double convert(Object raw) { return ((Number) raw).doubleValue(); }
    }
}
