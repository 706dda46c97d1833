// Stand-in for Minecraft's CycleButton: a button stepping through a list of values; only the members the mod calls.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
    public interface OnValueChange<T> { void onValueChange(CycleButton<T> button, T value); }

    private final Component label;
    private final List<T> values;
    private final Function<T, Component> valueText;
    private final Function<T, Tooltip> tooltips;
    private final boolean displayOnlyValue;
    private final OnValueChange<T> onValueChange;
    private int index;
    private T value;

    private CycleButton(int x, int y, int width, int height, Component label, Builder<T> b, OnValueChange<T> onValueChange) {
        super(x, y, width, height, label);
        this.label = label; this.values = b.values; this.valueText = b.valueText; this.tooltips = b.tooltips;
        this.displayOnlyValue = b.displayOnlyValue; this.onValueChange = onValueChange;
        this.value = b.initial != null ? b.initial : values.get(0);
        this.index = values.indexOf(value);
        refresh();
    }

    /** An on/off toggle starting at initial. */
    public static Builder<Boolean> m_168916_(boolean initial) {
        // Shows literal ON and OFF; the game uses its translated option texts.
        return new Builder<Boolean>(v -> Component.m_237113_(v ? "ON" : "OFF")).m_168961_(Boolean.TRUE, Boolean.FALSE).m_168948_(initial);
    }

    public static <T> Builder<T> m_168894_(Function<T, Component> valueText) { return new Builder<>(valueText); }

    public T m_168883_() { return value; }

    /** Moves to the next value, wrapping at the end, then reports it. */
    @Override public void onClick() {
        // Always steps forward; the game's button steps back when Shift is held.
        index = (index + 1) % values.size();
        value = values.get(index);
        refresh();
        onValueChange.onValueChange(this, value);
    }

    private void refresh() {
        Component shown = valueText.apply(value);
        m_93666_(displayOnlyValue ? shown : label.m_6881_().m_130946_(": ").m_7220_(shown));
        if (tooltips != null) m_257544_(tooltips.apply(value));
    }

    public static final class Builder<T> {
        private final Function<T, Component> valueText;
        private List<T> values = List.of();
        private T initial;
        private Function<T, Tooltip> tooltips;
        private boolean displayOnlyValue;

        private Builder(Function<T, Component> valueText) { this.valueText = valueText; }

        @SafeVarargs public final Builder<T> m_168961_(T... values) { this.values = List.of(values); return this; }
        public Builder<T> m_168948_(T initial) { this.initial = initial; return this; }
        public Builder<T> m_168929_() { this.displayOnlyValue = true; return this; }
        public Builder<T> m_232498_(Function<T, Tooltip> tooltips) { this.tooltips = tooltips; return this; }

        public CycleButton<T> m_168936_(int x, int y, int width, int height, Component label, OnValueChange<T> onValueChange) {
            if (values.isEmpty()) throw new IllegalStateException("CycleButton needs at least one value");
            return new CycleButton<>(x, y, width, height, label, this, onValueChange);
        }
    }
}
