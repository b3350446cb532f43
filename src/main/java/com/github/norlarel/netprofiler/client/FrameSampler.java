package com.github.norlarel.netprofiler.client;

import cpw.mods.fml.common.ITickHandler;
import cpw.mods.fml.common.TickType;

import java.util.EnumSet;

/** Семплирует времена кадров по тикам рендера. */
public final class FrameSampler implements ITickHandler {

    /** Длительности кадров за окно; при переполнении новые значения пишутся в случайную ячейку. */
    private final long[] frames = new long[16384];
    /**
     * Number of filled slots, at most frames.length.
     */
    private int count;
    /**
     * Set once the buffer has filled. drain then returns all 16384 slots.
     */
    private boolean wrapped;

    private long lastStart;
    private long renderStart;
    private long renderNanos;
    private int renderFrames;

    @Override
    public void tickStart(EnumSet<TickType> type, Object... tickData) {
        // Отмечаем активность клиента.
        NetProfilerClientMod.touch();
        // Граница кадра для deep-probe; вызывается и без замера — тогда probe сам ничего не считает.
        NetProfilerClientMod.deep().frameBoundary();
        if (!NetProfilerClientMod.capturing) {
            lastStart = 0L; // сброс, чтобы первый кадр после следующего включения не имел скачка
            return;
        }
        long now = System.nanoTime();
        long start = lastStart;
        lastStart = now;
        // Marks this render tick so that tickEnd can time the same tick.
        renderStart = now;
        // lastStart of 0 means there is no previous frame. The first tick after enabling only sets
        // the base.
        if (start != 0L) {
            long dt = now - start;
            // паузы от 5 секунд и дольше не считаем кадрами
            if (dt > 0L && dt < 5_000_000_000L) push(dt);
        }
    }

    @Override
    public void tickEnd(EnumSet<TickType> type, Object... tickData) {
        if (!NetProfilerClientMod.capturing) return;
        if (renderStart != 0L) {
            long span = System.nanoTime() - renderStart;
            renderStart = 0L;
            // Negative spans and spans of 5 s or more are dropped, like long frame gaps.
            if (span >= 0L && span < 5_000_000_000L) addRender(span);
        }
    }

    @Override public EnumSet<TickType> ticks() { return EnumSet.of(TickType.RENDER); }
    @Override public String getLabel() { return "netprofiler-frames"; }

    private synchronized void push(long nanos) {
        // Slots fill in order until 16384 frames are stored.
        if (count < frames.length) {
            frames[count++] = nanos;
        } else {
            frames[(int) (System.nanoTime() % frames.length)] = nanos;
            wrapped = true;
        }
    }

    private synchronized void addRender(long nanos) {
        renderNanos += nanos;
        renderFrames++;
    }

    /** Срез окна: времена кадров (nanos) и суммарное время рендер-тиков с их числом. */
    public static final class Window {
        public final long[] frameNanos;
        public final long renderNanos;
        public final int renderFrames;
        Window(long[] frameNanos, long renderNanos, int renderFrames) {
            this.frameNanos = frameNanos;
            this.renderNanos = renderNanos;
            this.renderFrames = renderFrames;
        }
        public boolean isEmpty() { return frameNanos.length == 0; }
    }

    /** Старт замера — чистит окно и метки начала кадра и рендера. */
    public synchronized void resetWindow() {
        count = 0;
        wrapped = false;
        renderNanos = 0L;
        renderFrames = 0;
        lastStart = 0L;
        renderStart = 0L;
    }

    /** Атомарно отдаёт окно и сбрасывает. */
    public synchronized Window drain() {
        // After wrapping every slot holds a sample, so the whole array is copied.
        int n = wrapped ? frames.length : count;
        long[] out = new long[n];
        System.arraycopy(frames, 0, out, 0, n);
        Window w = new Window(out, renderNanos, renderFrames);
        // lastStart is kept, so the first frame after a drain still gets its gap from the previous
        // tick.
        count = 0;
        wrapped = false;
        renderNanos = 0L;
        renderFrames = 0;
        return w;
    }
}
