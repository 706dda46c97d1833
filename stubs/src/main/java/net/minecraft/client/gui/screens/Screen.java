// Stand-in for Minecraft's Screen: widget lists, focus and the lifecycle calls; only the members the mod calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected Minecraft f_96541_;
    protected Font f_96547_;
    protected int f_96543_;   // width
    protected int f_96544_;   // height
    protected final Component f_96539_;  // title
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) { this.f_96539_ = title; }

    public Component getTitle() { return f_96539_; }

    /** Opens the screen at a size: sets the fields, drops the old widgets and builds new ones. */
    public void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft; this.f_96547_ = minecraft.f_91062_; this.f_96543_ = width; this.f_96544_ = height;
        m_169413_();
        m_7856_();
    }

    /** Builds the widgets. */
    protected void m_7856_() {}

    /** Adds a widget that is both drawn and a child. */
    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        renderables.add(widget); children.add(widget); return widget;
    }

    /** Adds a child that the screen does not draw itself. */
    protected <T extends GuiEventListener> T m_7787_(T listener) { children.add(listener); return listener; }

    /** Removes every widget; focus goes with them. */
    protected void m_169413_() { renderables.clear(); children.clear(); focused = null; }

    protected void m_264313_(GuiEventListener listener) { m_7522_(listener); }
    public void m_7522_(GuiEventListener listener) { focused = listener; }
    public GuiEventListener focused() { return focused; }

    public List<? extends GuiEventListener> m_6702_() { return children; }

    public void m_86600_() {}

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        for (Renderable r : List.copyOf(renderables)) r.m_88315_(graphics, mouseX, mouseY, delta);
    }

    public void m_280273_(GuiGraphics graphics) {}
    public void m_280039_(GuiGraphics graphics) {}

    public boolean m_7043_() { return true; }
    public boolean m_6913_() { return true; }

    /** Escape closes the screen when allowed; other keys go to the focused child. */
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (key == 256 && m_6913_()) { m_7379_(); return true; }
        return focused != null && focused.m_7933_(key, scanCode, modifiers);
    }

    public void m_7861_() {}

    public void m_7379_() { f_96541_.m_91152_(null); }
}
