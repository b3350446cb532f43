package com.github.norlarel.netprofiler.client;

import cpw.mods.fml.common.ITickHandler;
import cpw.mods.fml.common.TickType;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.packet.Packet250CustomPayload;

/**
 * Раз в интервал собирает окно FPS-семплов и дельту GC-счётчиков и отправляет отчёт на сервер;
 * в глубоком режиме отправляет ещё и разбивку кадра.
 */
public final class Reporter implements ITickHandler {

    /**
     * 0 means the timer has not started since capture was last turned on.
     */
    private long lastSendMs;

    /** Точка старта окна и значения GC-счётчиков на этот момент, используемые как база. */
    private static volatile long windowStartMs;
    /**
     * Static so that markWindowStart, called from setControl, can set the base before this handler
     * exists.
     */
    private static volatile long gcBaseCount;
    private static volatile long gcBaseTime;

    static void markWindowStart() {
        windowStartMs = System.currentTimeMillis();
        long[] gc = gcTotals();
        gcBaseCount = gc[0];
        gcBaseTime = gc[1];
    }

    @Override
    public void tickStart(EnumSet<TickType> type, Object... tickData) {
    }

    @Override
    public void tickEnd(EnumSet<TickType> type, Object... tickData) {
        // Отмечаем активность клиента; FrameSampler делает то же на тиках рендера.
        NetProfilerClientMod.touch();
        if (!NetProfilerClientMod.capturing) {
            lastSendMs = 0L;
            return;
        }
        long now = System.currentTimeMillis();
        // первый тик замера — только стартуем таймер, окно берём следующее
        if (lastSendMs == 0L) {
            lastSendMs = now;
            if (windowStartMs == 0L) markWindowStart(); // страховка, если окно ещё не отмечено
            return;
        }
        // A report goes out once at least reportIntervalMs has passed since the last send. This is
        // checked once per client tick.
        if (now - lastSendMs < NetProfilerClientMod.reportIntervalMs) return;
        lastSendMs = now;
        sendWindow(now);
    }

    @Override
    public EnumSet<TickType> ticks() { return EnumSet.of(TickType.CLIENT); }

    @Override
    public String getLabel() { return "netprofiler-reporter"; }

    private void sendWindow(long now) {
        FrameSampler.Window w = NetProfilerClientMod.sampler().drain();
        // At least 1 ms, so the reported window length is never zero.
        long windowMs = Math.max(1L, now - windowStartMs);
        // The next window starts here even if this one turns out empty and is not sent.
        windowStartMs = now;

        // Дельта GC-счётчиков с начала окна.
        long[] gcNow = gcTotals();
        // Clamped at 0, so a lower total never yields a negative count or time.
        int gcCount = (int) Math.max(0L, gcNow[0] - gcBaseCount);
        long gcMs = Math.max(0L, gcNow[1] - gcBaseTime);
        // The GC base advances even when the window is empty. GC activity from a skipped window is
        // not carried into the next report.
        gcBaseCount = gcNow[0];
        gcBaseTime = gcNow[1];

        // With no frames there is no FPS report and no breakdown. The deep-frame probe is not
        // drained, so it keeps accumulating.
        if (w.isEmpty()) return;
        long[] ns = w.frameNanos;
        int n = ns.length;
        long[] sorted = Arrays.copyOf(ns, n);
        Arrays.sort(sorted); // по возрастанию -> «хвост» это самые длинные кадры

        double sum = 0;
        for (int i = 0; i < n; i++) sum += ns[i];
        // Example: frames of 16, 17 and 18 ms give avgFrameMs 17 and avgFps about 58.8.
        double avgFrameMs = sum / n / 1_000_000.0;
        double maxFrameMs = sorted[n - 1] / 1_000_000.0;
        // среднее по доле «хвоста», а не одна точка перцентиля
        double p1LowFps = lowFps(sorted, n, 0.01);
        double p01LowFps = lowFps(sorted, n, 0.001);
        double avgFps = avgFrameMs > 0 ? 1000.0 / avgFrameMs : 0;
        // minFps comes from the single longest frame. A 50 ms frame gives 20.
        double minFps = maxFrameMs > 0 ? 1000.0 / maxFrameMs : 0;
        double avgRenderMs = w.renderFrames > 0
                ? (w.renderNanos / (double) w.renderFrames) / 1_000_000.0 : 0;
        Minecraft mc = Minecraft.func_71410_x();

        // Состояние клиента: настройка лимита кадров, число сущностей в мире, измерение игрока.
        // Если что-то недоступно — остаются значения 0/-1/0.
        int limit = 0;
        int entities = -1;
        int dimension = 0;
        try {
            // Any failure while reading client state leaves the defaults above.
            if (mc.field_71474_y != null) limit = mc.field_71474_y.field_74350_i;
            if (mc.field_71441_e != null && mc.field_71441_e.field_72996_f != null) {
                entities = mc.field_71441_e.field_72996_f.size();
            }
            if (mc.field_71439_g != null) dimension = mc.field_71439_g.field_71093_bK;
        } catch (Throwable ignored) {
            // мир или игрок могут быть ещё не готовы
        }

        // The payload is 66 bytes: 2 header bytes, 8 for windowMs, 4 for frameCount, then 52 for
        // seven floats, gcCount, gcMs and three ints. The buffer grows past its initial 64.
        ByteArrayOutputStream buf = new ByteArrayOutputStream(64);
        DataOutputStream out = new DataOutputStream(buf);
        try {
            out.writeByte(Proto.FORMAT);
            out.writeByte(Proto.MSG_FPS);
            out.writeLong(windowMs);
            out.writeInt(n);              // frameCount (уже после фильтра)
            out.writeFloat((float) avgFps);
            out.writeFloat((float) minFps);
            out.writeFloat((float) p1LowFps);
            out.writeFloat((float) p01LowFps);
            out.writeFloat((float) avgFrameMs);
            out.writeFloat((float) maxFrameMs);
            out.writeFloat((float) avgRenderMs);
            out.writeInt(gcCount);
            out.writeLong(gcMs);
            out.writeInt(limit);
            out.writeInt(entities);
            out.writeInt(dimension);
        } catch (Exception impossible) {
            return;
        }
        if (mc.field_71439_g != null && mc.field_71439_g.field_71174_a != null) {
            mc.field_71439_g.field_71174_a.func_72552_c(
                    new Packet250CustomPayload(Proto.CHANNEL, buf.toByteArray()));
        }

        // The breakdown follows only a sent FPS report, so it shares the report interval.
        if (NetProfilerClientMod.deepFrame) sendBreakdown(mc);
    }

    /** Шлёт серверу разбивку кадра по фазам, собранную DeepFrameProbe. */
    private void sendBreakdown(Minecraft mc) {
        DeepFrameProbe.Window w = NetProfilerClientMod.deep().drain();
        // drain has already cleared the probe, even when nothing is sent.
        if (w.isEmpty()) return;

        ByteArrayOutputStream buf = new ByteArrayOutputStream(128);
        DataOutputStream out = new DataOutputStream(buf);
        try {
            out.writeByte(Proto.FORMAT);
            out.writeByte(Proto.MSG_FRAME_BREAKDOWN);
            out.writeInt(w.deepFrames);
            out.writeInt(w.phases.size());
            for (DeepFrameProbe.Phase p : w.phases) {
                out.writeUTF(p.label);
                out.writeLong(p.totalNanos);
                out.writeInt(p.events);
            }
        } catch (Exception impossible) {
            return;
        }
        if (mc.field_71439_g != null && mc.field_71439_g.field_71174_a != null) {
            mc.field_71439_g.field_71174_a.func_72552_c(
                    new Packet250CustomPayload(Proto.CHANNEL, buf.toByteArray()));
        }
    }

    /**
     * FPS, усреднённый по худшей доле кадров в отсортированной по возрастанию длительности выборке.
     * {@code fraction = 0.01} это average FPS 1% самых «тормозных» кадров.
     */
    private static double lowFps(long[] sortedAsc, int n, double fraction) {
        // Example: n = 250 with 0.01 gives k = ceil(2.5) = 3, so the three longest frames are
        // averaged. With 0.001, k = 1, which is the longest frame alone.
        int k = (int) Math.ceil(n * fraction);
        if (k < 1) k = 1;
        long sum = 0;
        for (int i = n - k; i < n; i++) sum += sortedAsc[i];
        double avgMs = (sum / (double) k) / 1_000_000.0;
        return avgMs > 0 ? 1000.0 / avgMs : 0;
    }

    /** Текущие totals всех сборщиков мусора: {@code [число сборок, время сборок в мс]}. */
    private static long[] gcTotals() {
        long c = 0;
        long t = 0;
        List<GarbageCollectorMXBean> beans = ManagementFactory.getGarbageCollectorMXBeans();
        for (int i = 0; i < beans.size(); i++) {
            GarbageCollectorMXBean g = beans.get(i);
            long gc = g.getCollectionCount();
            long gt = g.getCollectionTime();
            if (gc > 0) c += gc; // <=0 на некоторых сборщиках = "не поддерживается"
            if (gt > 0) t += gt;
        }
        return new long[] { c, t };
    }

}
