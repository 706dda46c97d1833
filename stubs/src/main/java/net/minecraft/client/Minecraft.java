// Stand-in for the game client: the state the mod reads, the frame (runTick) and tick loop, screens, and close.
// Driven by the stand-in client (net.minecraft.client.main.Main). Mixin targets keep the names the mod's
// annotations use.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static Minecraft instance;

    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    public final ParticleEngine f_91061_ = new ParticleEngine();
    public final Options f_91066_ = new Options();
    public final GameRenderer f_91063_ = new GameRenderer();
    public final Font f_91062_ = new Font();
    public final File f_91069_;
    private final Window window = new Window();
    private final Thread gameThread = Thread.currentThread();
    private final Queue<Runnable> pending = new ArrayDeque<>();
    /** Set by the stand-in client's "pause" and "focus". */
    public boolean pauseRequested, focused = true;
    private long lastTick;

    public Minecraft(File gameDirectory) {
        this.f_91069_ = gameDirectory;
        instance = this;
    }

    public static Minecraft m_91087_() { return instance; }
    /** getWindow */
    public Window m_91268_() { return window; }
    /** isPaused: asked for, or a pause screen is open in single player. */
    public boolean m_91104_() { return f_91073_ != null && (pauseRequested || f_91080_ != null && f_91080_.m_7043_()); }
    /** isWindowActive */
    public boolean m_91302_() { return focused; }
    /** isSameThread */
    public boolean m_18695_() { return Thread.currentThread() == gameThread; }

    /** Runs the task now on the game thread, else on the next frame. */
    public void execute(Runnable task) {
        if (m_18695_()) task.run();
        else synchronized (pending) { pending.add(task); }
    }

    /** setScreen */
    public void m_91152_(Screen screen) {
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /** One frame: the client ticks that are due (20 a second), then the screen is drawn. */
    public void runTick(boolean renderLevel) {
        synchronized (pending) { pending.forEach(Runnable::run); pending.clear(); }
        long now = System.nanoTime();
        if (lastTick == 0L) lastTick = now;
        for (int i = 0; now - lastTick >= 50_000_000L && i < 10; i++) {
            lastTick += 50_000_000L;
            tick();
        }
        if (now - lastTick >= 50_000_000L) lastTick = now;
        if (f_91080_ != null) f_91080_.m_88315_(new GuiGraphics(), -1, -1, 0f);
    }

    /** One client tick, as the game's: tick events around the screen and the world's particles. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        if (f_91073_ != null && !m_91104_()) f_91061_.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    public void close() {
    }
}
