/*
 * Builds the settings screen, which has a general page of UiOption rows and a particle page of
 * catalog entries; an inspector variant of the particle page lists only recently seen entries,
 * along with live statistics. All edits go into local drafts (values, rules, priorities,
 * limitDraft), and only apply() hands them to ClientState.apply in one call, so leaving through
 * m_7379_ discards them. Most widget callbacks only set rebuildRequested, and m_86600_ then
 * rebuilds the rows on the next tick. A tab switch instead calls rebuildPage, which re-runs
 * m_7856_ from scratch. The inspector flag is mirrored into ParticleBudget.inspectorOpen and
 * cleared again in m_7861_.
 */
package com.quabedex.particull.screen;

import com.quabedex.particull.PartiCull;
import com.quabedex.particull.client.ClientOptions;
import com.quabedex.particull.client.ClientState;
import com.quabedex.particull.compat.CompatibilityState;
import com.quabedex.particull.core.ParticleBudget;
import com.quabedex.particull.core.ParticleCatalog;
import com.quabedex.particull.core.ParticleEntry;
import com.quabedex.particull.rules.BudgetSettings;
import com.quabedex.particull.rules.MenuLayout;
import com.quabedex.particull.rules.ParticlePriority;
import com.quabedex.particull.rules.ParticleRule;
import com.quabedex.particull.rules.ParticleStatistics;
import com.quabedex.particull.rules.RuleMode;
import com.quabedex.particull.rules.UiOption;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import org.lwjgl.glfw.GLFW;

public final class PartiCullConfigScreen extends Screen {
    private final Screen parent;
    private final List<UiOption> options = ClientOptions.all();
    /**
     * Draft value of each option, read once in the constructor; the LinkedHashMap keeps the order
     * of options, and widgets write only here until apply.
     */
    private final Map<UiOption, Object> values = new LinkedHashMap<>();
    /**
     * Sorted draft of per-type rules keyed by entry key; a missing key means DEFAULT, so removing
     * it is how a row is reverted.
     */
    private final Map<String, ParticleRule> rules = new TreeMap<>(ClientState.rules().snapshot());
    private OptionsList list;
    private EditBox search;
    private Button resetSelected, resetAll;
    /**
     * False shows the general page; the tab buttons set inspector only together with particles =
     * true.
     */
    private boolean particles;
    private boolean changedOnly;
    /**
     * Deferred rebuild flag consumed by m_86600_, so callbacks only mark the list stale and the
     * rows are rebuilt on the next tick.
     */
    private boolean rebuildRequested;
    private boolean advanced;
    /**
     * One-shot flag that moves focus back to the advanced toggle after the rebuild its click
     * caused.
     */
    private boolean focusAdvanced;
    private String query = "";
    /**
     * Key of the selected entry; rebuildRows clears it when a filter hides that entry.
     */
    private String selected;
    private boolean inspector;
    /**
     * Entry key whose two PriorityRows are shown; focusPriority is the "type:" or "mod:" key to
     * focus after the next rebuild, then cleared.
     */
    private String prioritySelection;
    private String focusPriority;
    private int statsRefreshTicks;
    /**
     * Keys that counted as recent at the last inspector rebuild; m_86600_ compares against this to
     * detect a changed population.
     */
    private Set<String> recentIds = Set.of();
    /**
     * Draft particle limit; 0 is displayed as "off" in the inspector summary.
     */
    private int limitDraft = ClientState.budget().current().limit();
    /**
     * Draft priorities keyed "type:<entry key>" or "mod:<modId>"; a missing key means DEFAULT.
     */
    private final Map<String, ParticlePriority> priorities = new TreeMap<>(ClientState.budget().current().priorities());
    private int catalogRevision;
    /**
     * Empty unless a load warning or save failure occurred; a non-empty status shrinks the list by
     * 18 to leave room for its band.
     */
    private Component status = Component.m_237119_();
    private int statusColor = 0xA0A0A0;
    private int visibleCount;
    private final Map<String, UiOption> optionKeys = new HashMap<>();

    /**
     * Snapshots every option's current value and indexes options by key; if either the rules store
     * or the budget store reported a load warning, the screen opens with an amber recovered
     * notice.
     */
    public PartiCullConfigScreen(Screen parent) {
        super(Component.m_237115_("particull.title"));
        this.parent = parent;
        options.forEach(option -> { values.put(option, option.reader().get()); optionKeys.put(option.key(), option); });
        if (!ClientState.rules().loadWarning().isBlank() || !ClientState.budget().loadWarning().isBlank()) {
            status = Component.m_237115_("particull.recovered");
            statusColor = 0xFFCC55;
        }
    }

    /**
     * Rebuilds every widget of the current page; the inspector flag is pushed to ParticleBudget
     * first, so that the population refresh and the later rows see it.
     */
    @Override protected void m_7856_() {
        ParticleBudget.inspectorOpen = inspector;
        if (inspector) ParticleBudget.refreshPopulation();
        // Worked example with f_96543_ = 400: rowWidth = 360, tabWidth = min(150, 348 / 3 = 116) =
        // 116, and tabLeft = 200 - (348 + 12) / 2 = 20, so the tabs sit at 20, 142 and 264.
        int rowWidth = Math.min(f_96543_ - 40, 620), tabWidth = Math.min(150, (f_96543_ - 52) / 3), tabLeft = f_96543_ / 2 - (tabWidth * 3 + 12) / 2;
        // Each tab is disabled when it is the current page: general when !particles, particles
        // when particles && !inspector, and inspector when inspector.
        m_142416_(Button.m_253074_(Component.m_237115_("particull.tab.general"), b -> { particles = false; inspector = false; rebuildPage(); })
                .m_252987_(tabLeft, 28, tabWidth, 20).m_253136_()).f_93623_ = particles;
        m_142416_(Button.m_253074_(Component.m_237115_("particull.tab.particles"), b -> { particles = true; inspector = false; rebuildPage(); })
                .m_252987_(tabLeft + tabWidth + 6, 28, tabWidth, 20).m_253136_()).f_93623_ = !particles || inspector;
        m_142416_(Button.m_253074_(Component.m_237115_("particull.tab.inspector"), b -> { particles = true; inspector = true; rebuildPage(); })
                .m_252987_(tabLeft + 2 * (tabWidth + 6), 28, tabWidth, 20).m_253136_()).f_93623_ = !inspector;

        // Search and the changed-only filter exist only on the particle page; the general page has
        // no filtering.
        if (particles) {
            search = new EditBox(f_96547_, f_96543_ / 2 - rowWidth / 2, 52, Math.max(80, rowWidth - 116), 20, Component.m_237115_("particull.search"));
            // The query is restored before the responder is attached, so refilling the box after a
            // rebuild does not clear the selection.
            search.m_94199_(256); search.m_94144_(query);
            search.m_257771_(Component.m_237115_("particull.search"));
            search.m_257544_(Tooltip.m_257550_(Component.m_237115_("particull.search.tip")));
            // Any edit drops both selections and requests a rebuild; list is assigned later in
            // this method, but the responder only runs on user input, after that point.
            search.m_94151_(value -> { query = value; selected = null; prioritySelection = null; list.m_93410_(0.0); rebuildRequested = true; });
            m_142416_(search);
            m_142416_(CycleButton.m_168916_(changedOnly).m_168936_(f_96543_ / 2 + rowWidth / 2 - 110, 52, 110, 20,
                    Component.m_237115_("particull.changed"), (b, v) -> { changedOnly = v; rebuildRequested = true; }));
        }
        // The list starts at 77 below the search row on the particle page, or at 67 otherwise, and
        // loses 18 at the bottom when a status line must be drawn.
        list = new OptionsList(f_96541_, f_96543_, f_96544_, particles ? 77 : 67, f_96544_ - (particles ? 88 : 64) - (status.getString().isEmpty() ? 0 : 18), 27);
        m_7787_(list);
        // Reverts only the selected type: its rule and its "type:" priority are removed, but the
        // mod priority is kept.
        resetSelected = m_142416_(Button.m_253074_(Component.m_237115_("particull.reset_selected"), b -> { if (selected != null) { rules.remove(selected); priorities.remove("type:" + selected); rebuildRequested = true; } })
                .m_252987_(f_96543_ / 2 - 153, f_96544_ - 62, 150, 20).m_253136_());
        resetSelected.f_93623_ = particles && selected != null && hasTypeChanges(selected);
        // After confirmation only the local drafts are cleared; either answer returns to this same
        // screen, and nothing is saved until apply.
        resetAll = m_142416_(Button.m_253074_(Component.m_237115_("particull.reset_rules"), b -> f_96541_.m_91152_(new ConfirmScreen(confirmed -> {
            if (confirmed) { rules.clear(); priorities.clear(); }
            f_96541_.m_91152_(this);
        }, Component.m_237115_("particull.reset_title"), Component.m_237115_("particull.reset_confirm"), Component.m_237115_("particull.reset_rules"), CommonComponents.f_130656_)))
                .m_252987_(f_96543_ / 2 + 3, f_96544_ - 62, 150, 20).m_253136_());
        resetAll.f_93623_ = particles && hasAnyChanges();
        // The reset buttons are created on both pages to keep the fields non-null for rebuildRows
        // and select, but they are shown only on the particle page.
        resetSelected.f_93624_ = particles; resetAll.f_93624_ = particles;
        Button apply = m_142416_(Button.m_253074_(Component.m_237115_("particull.apply"), b -> apply()).m_252987_(f_96543_ / 2 - 103, f_96544_ - 32, 100, 20).m_253136_());
        apply.m_257544_(Tooltip.m_257550_(Component.m_237115_("particull.apply_tip")));
        m_142416_(Button.m_253074_(CommonComponents.f_130656_, b -> m_7379_()).m_252987_(f_96543_ / 2 + 3, f_96544_ - 32, 100, 20).m_253136_());
        rebuildRows(); if (particles) m_264313_(search);
    }

    /**
     * Discards every widget and runs m_7856_ again, so tab states, list bounds and footer buttons
     * are recomputed for the new page.
     */
    private void rebuildPage() { m_169413_(); m_7856_(); }
    /**
     * Reads the draft perTypeEnabled value rather than the saved one, defaulting to true when no
     * such option exists; ParticleRow uses it to pick a rule's effective mode.
     */
    private boolean legacyEnabled() { return options.stream().filter(option -> option.key().equals("perTypeEnabled")).findFirst().map(option -> (Boolean) values.get(option)).orElse(true); }
    /**
     * True only when modEnabled is on, disableAllMixins is off and disableAllParticles is on; a
     * missing key yields null and so counts as off.
     */
    private boolean globalBlocking() { return Boolean.TRUE.equals(values.get(optionKeys.get("modEnabled"))) && !Boolean.TRUE.equals(values.get(optionKeys.get("disableAllMixins"))) && Boolean.TRUE.equals(values.get(optionKeys.get("disableAllParticles"))); }

    /**
     * Rows are appended in display order: on the particle page an optional LimitRow first, then
     * each matching entry with its priority rows directly beneath it; on the general page the
     * primary options, the limit row and the advanced toggle, then the advanced sections.
     */
    private void rebuildRows() {
        list.resetEntries(); visibleCount = 0; boolean selectedVisible = false;
        AdvancedRow advancedRow = null; PriorityRow focusRow = null;
        if (particles) {
            String needle = query.toLowerCase(Locale.ROOT).trim();
            if (inspector) list.append(new LimitRow());
            for (ParticleEntry entry : ParticleCatalog.entries()) {
                // The inspector shows only recent entries; changed-only keeps an entry if its type
                // has a rule or priority, or if its mod has a priority.
                if ((inspector && !ParticleBudget.recent(entry)) || (changedOnly && !hasTypeChanges(entry.key) && !priorities.containsKey("mod:" + entry.modId))) continue;
                // Matching is a case-insensitive substring test over the display name and all
                // identifiers, so the needle "ab" matches a key "x:abc" as well as a mod named
                // "Lab".
                String haystack = particleName(entry).getString() + " " + entry.name + " " + entry.key + " " + entry.modName + " " + entry.modId + " " + entry.className;
                if (!needle.isEmpty() && !haystack.toLowerCase(Locale.ROOT).contains(needle)) continue;
                list.append(new ParticleRow(entry)); visibleCount++; if (entry.key.equals(selected)) selectedVisible = true;
                if (entry.key.equals(prioritySelection)) {
                    PriorityRow typeRow = new PriorityRow("type:" + entry.key, Component.m_237110_("particull.priority.type", particleName(entry)), entry.key);
                    PriorityRow modRow = new PriorityRow("mod:" + entry.modId, Component.m_237110_("particull.priority.mod", entry.modName), entry.key);
                    list.append(typeRow); list.append(modRow);
                    if (("type:" + entry.key).equals(focusPriority)) focusRow = typeRow;
                    if (("mod:" + entry.modId).equals(focusPriority)) focusRow = modRow;
                }
            }
        } else {
            // shown starts with the primary keys, so the catch-all loop below never repeats a
            // primary option.
            Set<String> shown = new HashSet<>(MenuLayout.PRIMARY);
            for (String key : MenuLayout.PRIMARY) if (optionKeys.containsKey(key)) list.append(new OptionRow(optionKeys.get(key)));
            list.append(new LimitRow()); advancedRow = new AdvancedRow(); list.append(advancedRow);
            if (advanced) {
                for (MenuLayout.Section section : MenuLayout.ADVANCED) {
                    list.append(new SectionRow(section.title()));
                    for (String key : section.keys()) if (optionKeys.containsKey(key)) { list.append(new OptionRow(optionKeys.get(key))); shown.add(key); }
                }
                // Options that are neither primary nor in any advanced section are still listed
                // once, at the end.
                for (UiOption option : options) if (!shown.contains(option.key())) list.append(new OptionRow(option));
            }
        }
        // Keeps the reset-selected button from acting on an entry that the current filter hides.
        if (particles && selected != null && !selectedVisible) { selected = null; prioritySelection = null; }
        if (focusAdvanced && advancedRow != null) {
            // Focus must be set at each level, screen to list to row to widget, for keyboard focus
            // to land on the toggle.
            m_7522_(list); list.m_7522_(advancedRow); advancedRow.m_7522_(advancedRow.toggle); focusAdvanced = false;
        }
        // If the wanted priority row was filtered out (for example, reverted to DEFAULT under
        // changed-only), focus falls back to the search box; either way, the request is consumed.
        if (focusPriority != null) {
            if (focusRow != null) { m_7522_(list); list.m_7522_(focusRow); focusRow.m_7522_(focusRow.widgets.get(0)); list.reveal(focusRow); }
            else if (search != null) m_7522_(search);
            focusPriority = null;
        }
        // Records the catalog revision and recent set that were used, so m_86600_ can tell when
        // this list is stale.
        catalogRevision = ParticleCatalog.revision();
        if (inspector) recentIds = currentRecentIds();
        rebuildRequested = false;
        resetSelected.f_93623_ = particles && selected != null && hasTypeChanges(selected);
        resetAll.f_93623_ = particles && hasAnyChanges();
    }

    /**
     * Tries a key of its own first, so entry key "a:b/c" gives "particull.particle.a.b.c"; then
     * "particle.<namespace>.<path>" from the registry id; otherwise, the raw entry name.
     */
    private static Component particleName(ParticleEntry entry) {
        String key = "particull.particle." + entry.key.replace(':', '.').replace('/', '.');
        if (I18n.m_118936_(key)) return Component.m_237115_(key);
        if (entry.registryId != null) { key = "particle." + entry.registryId.m_135827_() + "." + entry.registryId.m_135815_().replace('/', '.'); if (I18n.m_118936_(key)) return Component.m_237115_(key); }
        return Component.m_237113_(entry.name);
    }

    private boolean hasTypeChanges(String key) { return rules.containsKey(key) || priorities.containsKey("type:" + key); }
    private boolean hasAnyChanges() { return !rules.isEmpty() || !priorities.isEmpty(); }
    /**
     * Besides storing the key, refreshes every ParticleRow so that only the newly selected one is
     * drawn in aqua.
     */
    private void select(String key) { selected = key; resetSelected.f_93623_ = hasTypeChanges(key); resetSelected.m_257544_(Tooltip.m_257550_(Component.m_237110_("particull.reset_selected.tip", key))); for (OptionsList.Row row : list.m_6702_()) if (row instanceof ParticleRow particle) particle.refreshInspector(); }

    /**
     * On success, discovery data is saved as well and the screen closes; an IOException is logged,
     * and the page is rebuilt to show the red status, with the drafts kept.
     */
    private void apply() {
        try {
            ClientState.apply(values, rules, new BudgetSettings.Snapshot(limitDraft, priorities));
            ParticleCatalog.saveDiscovery(); m_7379_();
        } catch (IOException failure) { PartiCull.LOGGER.error("Could not save PartiCull settings", failure); status = Component.m_237115_("particull.save_failed"); statusColor = 0xFF7777; rebuildPage(); }
    }

    /**
     * In the inspector, every fifth tick (5, 10, 15…) refreshes row statistics and rebuilds only
     * if the set of recent entries changed; a new catalog revision also forces a rebuild on the
     * particle page.
     */
    @Override public void m_86600_() {
        if (inspector && ++statsRefreshTicks % 5 == 0) {
            if (!recentIds.equals(currentRecentIds())) rebuildRequested = true;
            for (OptionsList.Row row : list.m_6702_()) if (row instanceof ParticleRow particle) particle.refreshInspector();
        }
        if (particles && catalogRevision != ParticleCatalog.revision()) rebuildRequested = true;
        if (rebuildRequested) rebuildRows();
    }

    /**
     * The footer text is picked by later assignments overriding earlier ones, so the mod-off
     * notice beats bypass, bypass beats the global block, and these beat the inspector summary,
     * the discovery-limit text and the plain count.
     */
    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float delta) {
        m_280273_(g); list.m_88315_(g, mouseX, mouseY, delta);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 10, 0xFFFFFF);
        if (!particles) g.m_280653_(f_96547_, Component.m_237115_("particull.general_intro"), f_96543_ / 2, 54, 0xFFA0A0A0);
        Component information = particles ? Component.m_237110_("particull.count", visibleCount) : Component.m_237115_("particull.general_note");
        if (particles && ParticleCatalog.discoveryLimitReached()) information = Component.m_237110_("particull.discovery_limit", visibleCount);
        boolean blocked = globalBlocking();
        // The active count shows "?" while the budget is unavailable.
        if (inspector) information = Component.m_237110_("particull.inspector.summary", ParticleBudget.available() ? Integer.toString(ParticleBudget.active()) : "?", limitDraft == 0 ? "off" : Integer.toString(limitDraft));
        if (inspector && !ParticleBudget.unavailableReason().isEmpty()) information = Component.m_237115_("particull.inspector.fallback");
        boolean disabled = !Boolean.TRUE.equals(values.get(optionKeys.get("modEnabled")));
        boolean bypass = Boolean.TRUE.equals(values.get(optionKeys.get("disableAllMixins")));
        boolean limitUnavailable = !ParticleBudget.unavailableReason().isEmpty();
        if (disabled) information = Component.m_237115_("particull.off_notice");
        else if (bypass) information = Component.m_237115_("particull.bypass_notice");
        else if (blocked) information = Component.m_237115_("particull.global_override");
        else if (!particles && limitUnavailable) information = Component.m_237115_("particull.limit_notice");
        // Worked example with f_96544_ = 240: the footer text is at 156 on the particle page or
        // 180 on the general page, and the status band spans the 18 pixels above it.
        int footerY = f_96544_ - (particles ? 84 : 60);
        g.m_280653_(f_96547_, information, f_96543_ / 2, footerY, blocked || disabled || bypass || (!particles && limitUnavailable) ? 0xFFFFCC55 : 0xFFA0A0A0);
        if (!status.getString().isEmpty()) { g.m_280509_(5, footerY - 18, f_96543_ - 5, footerY - 5, 0xD0000000); g.m_280653_(f_96547_, status, f_96543_ / 2, footerY - 16, statusColor); }
        // Drawn last so the tabs and buttons added in m_7856_ appear over the list.
        super.m_88315_(g, mouseX, mouseY, delta);
    }

    @Override public boolean m_7043_() { return false; }
    /**
     * Resets the flag that m_7856_ set, so the budget is no longer told the inspector is open once
     * the screen goes.
     */
    @Override public void m_7861_() { ParticleBudget.inspectorOpen = false; super.m_7861_(); }
    /**
     * Returns to the parent without applying, so all drafts are dropped.
     */
    @Override public void m_7379_() { f_96541_.m_91152_(parent); }
    private Set<String> currentRecentIds() { Set<String> ids = new HashSet<>(); for (ParticleEntry entry : ParticleCatalog.entries()) if (ParticleBudget.recent(entry)) ids.add(entry.key); return ids; }

    /**
     * The row width matches rowWidth in m_7856_ (cap 620); m_5756_ places its result 6 past the
     * right edge of a centered row, e.g. 386 for f_93388_ = 400.
     */
    private static final class OptionsList extends ContainerObjectSelectionList<OptionsList.Row> {
        OptionsList(Minecraft minecraft, int width, int height, int y, int bottom, int itemHeight) { super(minecraft, width, height, y, bottom, itemHeight); this.f_93394_ = false; }
        @Override public int m_5759_() { return Math.min(f_93388_ - 40, 620); }
        @Override protected int m_5756_() { return f_93388_ / 2 + m_5759_() / 2 + 6; }
        void append(Row row) { m_7085_(row); }
        void resetEntries() { m_93516_(); }
        void reveal(Row row) { m_93498_(row); }
        abstract static class Row extends ContainerObjectSelectionList.Entry<Row> {}
    }

    /**
     * Each row's widgets list serves both as its children and as its narratables; positions and
     * widths are recomputed on every render rather than stored.
     */
    private abstract class WidgetRow extends OptionsList.Row {
        final List<AbstractWidget> widgets = new ArrayList<>();
        @Override public List<? extends GuiEventListener> m_6702_() { return widgets; }
        @Override public List<? extends NarratableEntry> m_142437_() { return widgets; }

        /**
         * The first widget is left-aligned, and the others are right-aligned with width 90 in
         * particle rows or 146 elsewhere; with rowWidth 360, a particle row gets a 264-wide mode
         * button at left and the 90-wide importance button at left + 270.
         */
        @Override public void m_6311_(GuiGraphics g, int index, int top, int left, int rowWidth, int contentHeight, int mouseX, int mouseY, boolean hovered, float delta) {
            // Section rows hold no widgets and draw only their translated title.
            if (this instanceof SectionRow section) { g.m_280653_(f_96547_, Component.m_237115_(section.key), left + rowWidth / 2, top + 8, 0xFFA0A0A0); return; }
            for (int i = 0; i < widgets.size(); i++) {
                AbstractWidget widget = widgets.get(i); widget.m_253211_(top + 2);
                int secondary = this instanceof ParticleRow ? 90 : 146;
                widget.m_252865_(i == 0 ? left : left + rowWidth - secondary);
                widget.m_93674_(widgets.size() == 1 ? rowWidth : i == 0 ? Math.max(80, rowWidth - secondary - 6) : secondary);
                // The target FPS slider follows the draft dynamicFpsEnabled value every frame, so
                // toggling that option takes effect at once.
                if (widget instanceof NumberSlider slider && slider.option.key().equals("targetFps")) widget.f_93623_ = Boolean.TRUE.equals(values.get(optionKeys.get("dynamicFpsEnabled")));
                widget.m_88315_(g, mouseX, mouseY, delta);
            }
        }
    }

    private final class ParticleRow extends WidgetRow {
        private final ParticleEntry entry;
        private final CycleButton<RuleMode> mode;
        private final Component baseLabel;
        private final MutableComponent identityTip;
        ParticleRow(ParticleEntry entry) {
            this.entry = entry;
            // Entries from the "custom" mod get a translated origin label, and weather entries get
            // a trailing marker.
            Component origin = entry.modId.equals("custom") ? Component.m_237115_("particull.custom_origin") : Component.m_237113_(entry.modName);
            this.baseLabel = particleName(entry).m_6881_().m_130946_(" · ").m_7220_(origin).m_130946_(entry.weather ? " ◆" : "");
            // The identity tooltip lists the key and then only the facts that apply: class name,
            // unobserved, direct, registry fallback id, and built-in or fallback status.
            MutableComponent tip = baseLabel.m_6881_().m_130946_("\n").m_7220_(Component.m_237115_("particull.select_tip"))
                    .m_130946_("\n").m_7220_(Component.m_237113_(entry.key));
            if (!entry.className.isEmpty()) tip.m_130946_("\n").m_7220_(Component.m_237113_(entry.className));
            if (!entry.available) tip.m_130946_("\n").m_7220_(Component.m_237115_("particull.unobserved"));
            if (entry.registryId == null && entry.registryFallback == null) tip.m_130946_("\n").m_7220_(Component.m_237115_("particull.direct"));
            if (entry.registryFallback != null && entry.registryFallback.registryId != null) tip.m_130946_("\n").m_7220_(Component.m_237113_(entry.registryFallback.registryId.toString()));
            if (entry.weather) tip.m_130946_("\n").m_7220_(Component.m_237115_("particull.builtin"));
            else if (entry.safeFallback) tip.m_130946_("\n").m_7220_(Component.m_237115_("particull.safe_fallback"));
            identityTip = tip;
            // The starting mode comes from effectiveMode with the draft perTypeEnabled value at
            // the moment the row is built.
            ParticleRule rule = rules.getOrDefault(entry.key, ParticleRule.DEFAULT);
            mode = CycleButton.<RuleMode>m_168894_(value -> Component.m_237115_(value.translationKey())).m_168961_(RuleMode.values())
                    .m_168948_(rule.effectiveMode(legacyEnabled())).m_168929_().m_168936_(0, 0, 300, 20, baseLabel, (b, value) -> {
                        // Choosing DEFAULT deletes the rule, so the entry stops counting as
                        // changed; any other mode stores a manual rule.
                        if (value == RuleMode.DEFAULT) rules.remove(entry.key); else rules.put(entry.key, ParticleRule.manual(value));
                        // Only a revert to DEFAULT under "changed only" can make this row drop
                        // out, so only that case asks for a rebuild; one already asked for stays.
                        select(entry.key); resetAll.f_93623_ = hasAnyChanges(); rebuildRequested |= changedOnly && value == RuleMode.DEFAULT;
                    });
            widgets.add(mode);
            // Selects the entry, opens its two priority rows below it, and asks for its type row
            // to be focused after the rebuild.
            Button importance = Button.m_253074_(Component.m_237115_("particull.importance"), button -> {
                select(entry.key);
                prioritySelection = entry.key;
                focusPriority = "type:" + entry.key;
                rebuildRequested = true;
            }).m_252987_(0, 0, 90, 20).m_253136_();
            importance.m_257544_(Tooltip.m_257550_(Component.m_237115_("particull.importance.tip")));
            widgets.add(importance);
            refreshInspector();
        }

        /**
         * Starts again from baseLabel and identityTip on every call, so repeated refreshes never
         * stack suffixes.
         */
        void refreshInspector() {
            MutableComponent label = baseLabel.m_6881_().m_130946_(": ").m_7220_(Component.m_237115_(mode.m_168883_().translationKey()));
            MutableComponent tip = identityTip.m_6881_().m_130946_("\n").m_7220_(Component.m_237115_(mode.m_168883_().translationKey() + ".tip"));
            ParticleRule rule = rules.getOrDefault(entry.key, ParticleRule.DEFAULT);
            // A migrated rule shows its probability as a percentage, e.g. 0.25 becomes 25.
            if (rule.migrated()) tip.m_130946_("\n").m_7220_(Component.m_237110_("particull.migrated", Math.round(rule.probability() * 100.0)));
            if (inspector) {
                ParticleStatistics stats = entry.statistics;
                String active = ParticleBudget.available() ? Integer.toString(stats.active(ParticleBudget.epoch())) : "?";
                label.m_7220_(Component.m_237110_("particull.inspector.row", active, stats.rejected));
                tip.m_130946_("\n").m_7220_(Component.m_237110_("particull.inspector.counts", active, stats.accepted, stats.rejected));
                // Each reason index maps to its own translation key, and only reasons with a
                // nonzero count are listed.
                for (int i = 0; i < stats.reasons.length; i++) if (stats.reasons[i] > 0) tip.m_130946_("\n").m_7220_(Component.m_237110_("particull.inspector.reason." + i, stats.reasons[i]));
                tip.m_130946_("\n").m_7220_(Component.m_237115_("particull.inspector.select"));
            }
            if (entry.key.equals(selected)) label.m_130940_(ChatFormatting.AQUA);
            mode.m_93666_(label); mode.m_257544_(Tooltip.m_257550_(tip));
        }
    }

    private final class LimitRow extends WidgetRow {
        LimitRow() {
            StringWidget label = new StringWidget(0, 0, 300, 20, Component.m_237115_(ParticleBudget.unavailableReason().isEmpty() ? "particull.limit" : "particull.limit_unavailable"), f_96547_).m_267769_();
            boolean async = CompatibilityState.asyncParticles;
            MutableComponent tip = Component.m_237115_(async ? "particull.limit.async.tip" : "particull.limit.tip");
            String notice = CompatibilityState.notice();
            if (!async && !notice.isEmpty()) tip.m_130946_("\n").m_7220_(Component.m_237113_(notice));
            // The unavailable reason is added only when it differs from the compatibility notice,
            // to avoid showing the same line twice.
            if (!async && !ParticleBudget.unavailableReason().isEmpty() && !notice.equals(ParticleBudget.unavailableReason()))
                tip.m_130946_("\n").m_7220_(Component.m_237113_(ParticleBudget.unavailableReason()));
            label.m_257544_(Tooltip.m_257550_(tip));
            widgets.add(label);
            EditBox number = new EditBox(f_96547_, 0, 0, 146, 20, Component.m_237115_("particull.limit")); number.m_94199_(7);
            // Accepts an empty value or up to seven digits no greater than 1,000,000, so "1000001"
            // is rejected while "0000123" passes and parses to 123; parseInt therefore cannot
            // overflow.
            number.m_94153_(value -> value.isEmpty() || value.matches("[0-9]{1,7}") && Integer.parseInt(value) <= 1_000_000);
            number.m_94144_(Integer.toString(limitDraft));
            // An empty box counts as 0, which is displayed as "off".
            number.m_94151_(value -> limitDraft = value.isEmpty() ? 0 : Integer.parseInt(value));
            number.f_93623_ = ParticleBudget.unavailableReason().isEmpty(); number.m_257544_(Tooltip.m_257550_(tip)); widgets.add(number);
        }
    }

    /**
     * key is the "type:" or "mod:" priority key this row edits; owner is the entry key to reselect
     * after a change.
     */
    private final class PriorityRow extends WidgetRow {
        PriorityRow(String key, Component label, String owner) {
            widgets.add(CycleButton.<ParticlePriority>m_168894_(value -> Component.m_237115_(value.translationKey())).m_168961_(ParticlePriority.values())
                    .m_168948_(priorities.getOrDefault(key, ParticlePriority.DEFAULT)).m_232498_(value -> Tooltip.m_257550_(Component.m_237115_("particull.priority.tip")))
                    .m_168936_(0, 0, 300, 20, label, (b, value) -> {
                        if (value == ParticlePriority.DEFAULT) priorities.remove(key); else priorities.put(key, value);
                        // Under changed-only, the edited row may vanish on rebuild, so its key is
                        // kept in focusPriority to refocus it or fall back to search.
                        select(owner); resetAll.f_93623_ = hasAnyChanges(); if (changedOnly) { focusPriority = key; rebuildRequested = true; }
                    }));
        }
    }

    private final class SectionRow extends WidgetRow {
        private final String key;
        SectionRow(String key) { this.key = key; }
    }

    private final class AdvancedRow extends WidgetRow {
        private final Button toggle;
        AdvancedRow() {
            toggle = Button.m_253074_(Component.m_237115_(advanced ? "particull.advanced.hide" : "particull.advanced.show"), b -> {
                // Flips the section and marks focusAdvanced so the rebuilt list puts focus back on
                // this button.
                advanced = !advanced; focusAdvanced = true; f_93521_.m_93410_(0.0); rebuildRequested = true; })
                    .m_252987_(0, 0, 300, 20).m_253136_();
            toggle.m_257544_(Tooltip.m_257550_(Component.m_237115_("particull.advanced.tip"))); widgets.add(toggle);
        }
    }

    private final class OptionRow extends WidgetRow {
        /**
         * Boolean options write their draft directly on each cycle; every other kind gets a
         * NumberSlider.
         */
        OptionRow(UiOption option) {
            Component name = Component.m_237115_("particull.option." + option.key());
            if (option.kind() == UiOption.Kind.BOOLEAN)
                widgets.add(CycleButton.m_168916_((Boolean) values.get(option)).m_232498_(value -> Tooltip.m_257550_(Component.m_237115_("particull.option." + option.key() + ".tip")))
                        .m_168936_(0, 0, 300, 20, name, (b, value) -> values.put(option, value)));
            else widgets.add(new NumberSlider(option));
        }
    }

    /**
     * Maps the slider fraction f_93577_ in [0, 1] linearly onto [min, max]; for min 0 and max 2, a
     * value of 0.5 starts the slider at 0.25.
     */
    private final class NumberSlider extends AbstractSliderButton {
        private final UiOption option;
        NumberSlider(UiOption option) {
            super(0, 0, 146, 20, Component.m_237119_(), (((Number) values.get(option)).doubleValue() - option.min()) / (option.max() - option.min()));
            this.option = option; m_5695_();
            m_257544_(Tooltip.m_257550_(Component.m_237115_("particull.option." + option.key() + ".tip")));
        }
        @Override protected void m_5695_() {
            // Skips labeling while option is still unset; the constructor calls m_5695_ again once
            // option is assigned.
            if (option == null) return;
            // The value is normalized before display, then densityFactor shows as a percentage
            // (0.75 as "75%"), integers plainly, and everything else with three decimals.
            Object current = option.normalize(option.min() + f_93577_ * (option.max() - option.min()));
            m_93666_(Component.m_237110_("particull.setting_value", Component.m_237115_("particull.option." + option.key()),
                    Component.m_237113_(option.key().equals("densityFactor") ? Math.round(((Number) current).doubleValue() * 100.0) + "%"
                    : option.kind() == UiOption.Kind.INTEGER ? Integer.toString(((Number) current).intValue()) : String.format(Locale.ROOT, "%.3f", ((Number) current).doubleValue()))));
        }
        @Override public boolean m_7933_(int key, int scanCode, int modifiers) {
            // Only integer options and densityFactor handle the arrow keys themselves; all other
            // keys and options keep the default handling.
            if ((option.kind() != UiOption.Kind.INTEGER && !option.key().equals("densityFactor")) || (key != GLFW.GLFW_KEY_RIGHT && key != GLFW.GLFW_KEY_LEFT)) return super.m_7933_(key, scanCode, modifiers);
            // One unit per press for integers, 0.01 for densityFactor; with min 10 and max 110,
            // one integer step moves the fraction by 0.01.
            double step = option.kind() == UiOption.Kind.INTEGER ? 1 : 0.01;
            // The fraction is clamped to [0, 1], the draft is written before relabeling, and
            // returning true consumes the key.
            f_93577_ = Math.max(0, Math.min(1, f_93577_ + (key == GLFW.GLFW_KEY_RIGHT ? step : -step) / (option.max() - option.min()))); m_5697_(); m_5695_(); return true;
        }
        /**
         * Stores the normalized value, so the draft holds exactly what the label shows.
         */
        @Override protected void m_5697_() { values.put(option, option.normalize(option.min() + f_93577_ * (option.max() - option.min()))); }
    }
}
