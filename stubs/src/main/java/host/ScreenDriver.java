// Stand-in client's screen driver: prints a screen and presses, types into or slides its widgets.
package host;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

/**
 * Lists a screen's widgets by index, putting each list's row widgets where the list stands, and
 * presses, types into or moves the widget at an index, giving a one-line report. Indices are
 * rebuilt on every call, so they follow the screen's current children.
 */
public final class ScreenDriver {
    private ScreenDriver() {}

    /** A widget with the list and row holding it; both null for a widget directly on the screen. */
    private record Slot(AbstractWidget widget, ContainerObjectSelectionList<?> list, ContainerObjectSelectionList.Entry<?> row) {}

    /** The screen's widgets in order, each list's row widgets taking the list's place. */
    private static List<Slot> slots(Screen s) {
        List<Slot> out = new ArrayList<>();
        for (GuiEventListener child : s.m_6702_()) {
            if (child instanceof AbstractWidget w) out.add(new Slot(w, null, null));
            else if (child instanceof ContainerObjectSelectionList<?> list)
                for (ContainerObjectSelectionList.Entry<?> row : list.m_6702_())
                    for (GuiEventListener c : row.m_6702_()) if (c instanceof AbstractWidget w) out.add(new Slot(w, list, row));
        }
        return out;
    }

    public static String describe(Screen s) {
        GuiGraphics g = new GuiGraphics();
        s.m_88315_(g, -1, -1, 0f);
        StringBuilder out = new StringBuilder(s.getTitle().getString()).append('\n');
        List<Slot> slots = slots(s);
        for (int i = 0; i < slots.size(); i++) {
            AbstractWidget w = slots.get(i).widget();
            out.append(label(i, w));
            if (w instanceof EditBox box) out.append(" value \"").append(box.m_94155_()).append('"');
            if (!w.f_93623_) out.append(" (inactive)");
            if (!w.f_93624_) out.append(" (hidden)");
            if (w.tooltip() != null) out.append("  tip: ").append(w.tooltip().text().getString().replace("\n", " | "));
            out.append('\n');
        }
        for (String text : g.drawnStrings()) out.append("text: ").append(text).append('\n');
        return out.toString();
    }

    public static String click(Screen s, int i) {
        Slot slot = find(s, i);
        if (slot == null) return noWidget(s, i);
        AbstractWidget w = slot.widget();
        String refused = refused(i, w);
        if (refused != null) return refused;
        if (w instanceof EditBox) { focus(s, slot); return "focused " + label(i, w); }
        if (!(w instanceof Button || w instanceof CycleButton<?>)) return label(i, w) + ": nothing to press";
        String before = label(i, w);
        w.onClick();
        return "clicked " + before + " -> \"" + w.m_6035_().getString() + "\"";
    }

    public static String type(Screen s, int i, String text) {
        Slot slot = find(s, i);
        if (slot == null) return noWidget(s, i);
        if (!(slot.widget() instanceof EditBox box)) return label(i, slot.widget()) + " is not an EditBox";
        String refused = refused(i, box);
        if (refused != null) return refused;
        focus(s, slot);
        // Empties the box first so the typed text replaces the old value; a filter that rejects
        // empty text keeps the old value in front.
        box.deleteAll();
        for (char c : text.toCharArray()) box.typeChar(c);
        return label(i, box) + " value \"" + box.m_94155_() + "\"";
    }

    public static String slide(Screen s, int i, double v) {
        Slot slot = find(s, i);
        if (slot == null) return noWidget(s, i);
        if (!(slot.widget() instanceof AbstractSliderButton slider)) return label(i, slot.widget()) + " is not a slider";
        String refused = refused(i, slider);
        if (refused != null) return refused;
        slider.setValue(v);
        return label(i, slider);
    }

    private static Slot find(Screen s, int i) {
        List<Slot> slots = slots(s);
        return i >= 0 && i < slots.size() ? slots.get(i) : null;
    }

    private static String noWidget(Screen s, int i) { return "no widget [" + i + "]: the screen has " + slots(s).size(); }

    private static String refused(int i, AbstractWidget w) {
        if (!w.f_93624_) return label(i, w) + " is hidden: not pressed";
        if (!w.f_93623_) return label(i, w) + " is inactive: not pressed";
        return null;
    }

    /** Gives the widget focus the way a click does: the screen, its list and its row each remember the next step. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void focus(Screen s, Slot slot) {
        if (slot.list() == null) { s.m_7522_(slot.widget()); return; }
        s.m_7522_(slot.list());
        ((ContainerObjectSelectionList) slot.list()).m_7522_(slot.row());
        slot.row().m_7522_(slot.widget());
    }

    private static String label(int i, AbstractWidget w) {
        // Anonymous subclasses have an empty simple name, so the first named superclass labels
        // them.
        Class<?> type = w.getClass();
        while (type.getSimpleName().isEmpty()) type = type.getSuperclass();
        return "[" + i + "] " + type.getSimpleName() + " \"" + w.m_6035_().getString() + "\"";
    }
}
