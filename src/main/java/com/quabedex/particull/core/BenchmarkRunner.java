/*
 * start() checks that a world is loaded, the game is unpaused and focused, then resets SpawnGate
 * counters and records CPU, allocation and GC baselines. frame() stores the nanosecond gap between
 * consecutive calls until 60 s pass, the buffer fills, or the world, pause or focus state changes.
 * finish() computes mean, percentiles and a 1% low, adds filter, FPS-controller and display
 * figures, and writes a CSV and a JSON with the same base name to a particull-measurements folder.
 * All state is static and unsynchronized, and the allocation figure is read for the calling
 * thread, so start, frame and finish must run on the same thread.
 */
package com.quabedex.particull.core;

import com.google.gson.GsonBuilder;
import com.quabedex.particull.PartiCull;
import com.quabedex.particull.client.ClientPlatform;
import com.sun.management.OperatingSystemMXBean;
import com.sun.management.ThreadMXBean;

import java.io.IOException;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Measures one user-started window and writes a raw frame-interval CSV with a JSON manifest. */
public final class BenchmarkRunner {
    /**
     * One million longs take 8 MB. Over 60 s this holds up to about 16,667 fps before truncation.
     */
    private static final int CAPACITY = 1_000_000;
    private static boolean running;
    /**
     * The buffer is allocated in start() and dropped in finish().
     */
    private static long[] intervals;
    private static int size;
    private static long started, lastFrame, cpuStart, allocStart, gcStart, gcMsStart;

    public static boolean isRunning() { return running; }

    public static void start() {
        Minecraft mc = Minecraft.m_91087_();
        // A second start while running is refused with the same message as an unusable client
        // state.
        if(running || mc.f_91073_ == null || mc.m_91104_() || !mc.m_91302_()) {
            chat("particull.benchmark.unavailable"); return;
        }
        // Setting lastFrame to zero makes the first frame() call only record a timestamp, so N
        // calls yield N-1 intervals.
        intervals = new long[CAPACITY]; size = 0; lastFrame = 0L; SpawnGate.resetStats();
        started = System.nanoTime();
        // allocStart is -1 when per-thread allocation is unsupported. finish() then reports -1
        // instead of a difference.
        cpuStart = cpu(); allocStart = allocated();
        gcStart = gc(false); gcMsStart = gc(true);
        running = true;
        chat("particull.benchmark.start");
    }

    public static void frame(long now) {
        if(!running) return;
        Minecraft mc = Minecraft.m_91087_();
        if(mc.f_91073_ == null || mc.m_91104_() || !mc.m_91302_()) {
            // Abort causes are checked in a fixed order: leaving the world first, then pause, then
            // loss of focus.
            finish(mc.f_91073_ == null ? "ABORTED_WORLD_LEFT" :
                (mc.m_91104_() ? "ABORTED_PAUSED" : "ABORTED_UNFOCUSED"), now);
            return;
        }
        if(lastFrame != 0L) {
            // Capacity is checked before the write, so the array never overflows. The run ends
            // early, and the interval for this frame is not stored.
            if(size == CAPACITY) { finish("TRUNCATED_CAPACITY", now); return; }
            intervals[size++] = now - lastFrame;
        }
        lastFrame = now;
        // The 60 s window counts from start(), including the wait before the first interval.
        if(now - started >= 60_000_000_000L) finish("COMPLETE", now);
    }

    public static void tick() {}
    /**
     * A call when nothing is running does nothing, and the status always gets the ABORTED_ prefix.
     */
    public static void cancel(String status) { if(running) finish("ABORTED_"+status, System.nanoTime()); }

    private static long cpu() {
        OperatingSystemMXBean os = (OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean();
        // This is CPU time summed over all threads of the process, in nanoseconds.
        return os.getProcessCpuTime();
    }
    private static long allocated() {
        ThreadMXBean mx = (ThreadMXBean)ManagementFactory.getThreadMXBean();
        return mx.isThreadAllocatedMemorySupported()
            ? mx.getThreadAllocatedBytes(Thread.currentThread().getId()) : -1L;
    }
    private static long gc(boolean time) {
        long sum = 0;
        for(GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans())
            sum += Math.max(0L, time ? gc.getCollectionTime() : gc.getCollectionCount());
        return sum;
    }

    private static void finish(String status, long now) {
        // running is cleared first, so later frame() calls return at once even if saving fails.
        running = false;
        long cpu = cpu() - cpuStart, alloc = allocStart < 0L ? -1L : allocated() - allocStart;
        long gc = gc(false) - gcStart, gcMs = gc(true) - gcMsStart;
        // The sorted copy feeds the statistics, and the original order is kept for the CSV.
        long[] sorted = Arrays.copyOf(intervals, size); Arrays.sort(sorted);
        long sum = 0;
        for(long value : sorted) sum += value;
        // k is at least 1. For example, 3,600 frames give k = 36 and 50 frames give k = 1. With no
        // frames, the loop adds nothing, so low stays 0 and onePercentLow becomes null.
        int k = Math.max(1, (int)Math.ceil(size * 0.01));
        long low = 0; for(int i = Math.max(0, size - k); i < size; i++) low += sorted[i];
        Map<String,Object> summary = new LinkedHashMap<>();
        summary.put("status", status);
        summary.put("windowSeconds", (now - started) * 1e-9);
        summary.put("sampledIntervalSeconds", sum * 1e-9);
        summary.put("frames", size);
        // For example, 3,000 intervals totalling 50e9 ns give 60 fps.
        summary.put("fps", sum == 0 ? null : size * 1_000_000_000d / sum);
        summary.put("meanFrameMs", size == 0 ? null : sum * 1e-6 / size);
        for(int percentile : new int[]{50, 95, 99})
            summary.put("p"+percentile+"Ms", size == 0 ? null : sorted[Math.max(0, (int)Math.ceil(size * percentile / 100.0) - 1)] * 1e-6);
        // For example, 36 slowest intervals totalling 1.2e9 ns average 33.3 ms, which is 30 fps.
        summary.put("onePercentLow", low == 0 ? null : k * 1_000_000_000d / low);
        summary.put("onePercentLowDefinition", "1000 / mean milliseconds of the slowest ceil(N * 0.01) actual frame intervals");
        summary.put("timing", "System.nanoTime at Minecraft.runTick return; elapsed frame time, not GPU time");
        summary.put("processCpuSeconds", cpu * 1e-9);
        summary.put("mainThreadAllocatedBytes", alloc);
        summary.put("gcCollections", gc); summary.put("gcMs", gcMs);
        summary.put("filterAttempted", SpawnGate.getTotalChecked());
        summary.put("filterAllowed", SpawnGate.getTotalAccepted());
        summary.put("filterDropped", SpawnGate.getTotalDropped());
        summary.put("dropReasons", SpawnGate.droppedByReason());
        summary.put("filterCounterScope", "PartiCull decisions; vanilla/other mods can still reject allowed particles");
        summary.put("fpsFactor", FpsController.getFpsFactor());
        summary.put("effectiveFpsTarget", FpsController.getEffectiveTarget());
        Minecraft mc = Minecraft.m_91087_();
        summary.put("activeAtEnd", mc.f_91061_.m_107403_());
        RuntimeConfig cfg = RuntimeConfig.current;
        summary.put("particullEnabled", cfg != null && cfg.active());
        summary.put("fpsCap", mc.f_91066_.m_232035_().m_231551_());
        summary.put("vsync", mc.f_91066_.m_231817_().m_231551_());
        summary.put("framebufferWidth", mc.m_91268_().m_85441_());
        summary.put("framebufferHeight", mc.m_91268_().m_85442_());

        // The millisecond timestamp keeps quick successive runs from sharing a file name.
        String name = "particull_measure_"+LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS"));
        try {
            Path dir = mc.f_91069_.toPath().resolve("particull-measurements");
            Files.createDirectories(dir);
            StringBuilder csv = new StringBuilder("frame,interval_ns\n");
            for(int i = 0; i < size; i++) csv.append(i).append(',').append(intervals[i]).append('\n');
            // The CSV is written before the JSON, so a failure on the second write can leave a CSV
            // without its manifest.
            Files.writeString(dir.resolve(name+".csv"), csv);
            // serializeNulls keeps metrics that could not be computed as explicit nulls rather
            // than omitting them.
            Files.writeString(dir.resolve(name+".json"), new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(summary)+"\n");
            ClientPlatform.message(Component.m_237110_("particull.benchmark.saved", name, status));
        } catch(IOException e) {
            PartiCull.LOGGER.error("Could not save PartiCull measurement", e);
            chat("particull.benchmark.failed");
        }
        // The catch block does not return, so the buffer is released after both success and
        // failure.
        intervals = null;
    }

    private static void chat(String key) { ClientPlatform.message(Component.m_237115_(key)); }
    public static void printStats() {
        ClientPlatform.message(Component.m_237110_("particull.stats", SpawnGate.getTotalChecked(), SpawnGate.getTotalAccepted(), SpawnGate.getTotalDropped()));
    }
}
