package com.github.norlarel.netprofiler.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.client.event.DrawBlockHighlightEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.event.EventPriority;
import net.minecraftforge.event.ForgeSubscribe;

/**
 * Глубокий режим кадра — собирает за окно времени разбивку, сколько времени кадра уходит
 * на обработчики отдельных Forge-событий рендера.
 * <p>Ловим события {@link RenderWorldLastEvent}, {@link RenderGameOverlayEvent},
 * {@link DrawBlockHighlightEvent}, {@code RenderLivingEvent.Specials.Pre/Post} и
 * {@code RenderPlayerEvent.Specials.Pre/Post}.
 * <p>Каждая фаза замеряется между подписчиком с приоритетом HIGHEST и подписчиком с приоритетом
 * LOWEST, то есть это время обработчиков других модов на этом событии.
 * <p>Потоко-безопасность: события рендера приходят с рендер-потока, а {@link #drain()} зовёт
 * Reporter с client-тика — поэтому срез окна {@code synchronized}.
 */
public final class DeepFrameProbe {

    // Сколько кадров прошло в глубоком режиме.
    private long deepFrames;

    // Обработчики RenderWorldLastEvent.
    private long worldIn, worldNanos, worldFrames;
    // HUD-фаза: от первого RenderGameOverlayEvent.Pre до последнего Post в кадре.
    private long hudIn, hudNanos, hudFrames;
    // Метка последнего Post; каждый Post перезаписывает её, итог считается на границе кадра.
    private long hudOut;
    // Обработчики подсветки блока под прицелом.
    private long highlightIn, highlightNanos, highlightFrames;
    // Entity/player specials.
    private long specialsNanos, specialsEvents;
    // Стек меток входа для вложенных specials-событий.
    private static final int STACK = 16;
    /**
     * Entry timestamps indexed by nesting depth. Only the first STACK levels get a slot.
     */
    private final long[] specialsStack = new long[STACK];
    private int specialsDepth;

    /**
     * Every handler checks this first, so no counter changes while capture or deep mode is off.
     */
    private boolean on() {
        return NetProfilerClientMod.capturing && NetProfilerClientMod.deepFrame;
    }

    // ---------- вызывается только из FrameSampler.tickStart (один раз за кадр) ----------

    /**
     * Граница кадра. Подводит итог HUD-фазы прошедшего кадра (от первого Pre до последнего Post)
     * и сбрасывает её метки.
     */
    void frameBoundary() {
        if (!on()) return;
        deepFrames++;
        // hudIn of 0 means no Pre arrived this frame. hudOut below hudIn means no Post came after
        // the first Pre. In both cases the frame is not counted.
        if (hudIn != 0 && hudOut >= hudIn) {
            hudNanos += (hudOut - hudIn);
            hudFrames++;
        }
        // Cleared every frame so that the next frame's first Pre sets a fresh start.
        hudIn = 0; hudOut = 0;
    }

    // ---------- события (рендер-поток) ----------

    /** Вход в обработчики RenderWorldLastEvent. */
    @ForgeSubscribe(priority = EventPriority.HIGHEST)
    public void worldIn(RenderWorldLastEvent e) {
        // A start mark of 0 also means "no entry seen". Exit handlers therefore skip a pair whose
        // HIGHEST side was missed, for example when capture turned on mid-event.
        if (on()) worldIn = System.nanoTime();
    }

    /** Выход из обработчиков RenderWorldLastEvent. */
    @ForgeSubscribe(priority = EventPriority.LOWEST)
    public void worldOut(RenderWorldLastEvent e) {
        if (!on() || worldIn == 0) return;
        worldNanos += System.nanoTime() - worldIn;
        worldFrames++;
        // Reset so that a second LOWEST call without a new entry cannot add time again.
        worldIn = 0;
    }

    /** Старт HUD-фазы — первое событие RenderGameOverlayEvent.Pre в кадре. */
    @ForgeSubscribe(priority = EventPriority.HIGHEST)
    public void hudPre(RenderGameOverlayEvent.Pre e) {
        if (!on()) return;
        // Only the first Pre in a frame sets the start. Later overlay elements leave it unchanged.
        if (hudIn == 0) hudIn = System.nanoTime();
    }

    /** Конец HUD-фазы — метку перезаписывает каждое RenderGameOverlayEvent.Post, остаётся последнее. */
    @ForgeSubscribe(priority = EventPriority.LOWEST)
    public void hudPost(RenderGameOverlayEvent.Post e) {
        if (!on()) return;
        // Each Post overwrites the mark. The phase therefore spans from the first Pre to the last
        // Post, including any time between elements spent outside these handlers.
        hudOut = System.nanoTime();
    }

    /** Старт подсветки блока. */
    @ForgeSubscribe(priority = EventPriority.HIGHEST)
    public void highlightIn(DrawBlockHighlightEvent e) {
        if (on()) highlightIn = System.nanoTime();
    }

    /** Конец подсветки блока. */
    @ForgeSubscribe(priority = EventPriority.LOWEST)
    public void highlightOut(DrawBlockHighlightEvent e) {
        if (!on() || highlightIn == 0) return;
        highlightNanos += System.nanoTime() - highlightIn;
        highlightFrames++;
        highlightIn = 0;
    }

    /** Specials любого LivingEntity — одна пара Pre/Post на сущность. */
    @ForgeSubscribe(priority = EventPriority.HIGHEST)
    public void livingSpecialsIn(RenderLivingEvent.Specials.Pre e) {
        pushSpecials();
    }

    /** Конец Living Specials. */
    @ForgeSubscribe(priority = EventPriority.LOWEST)
    public void livingSpecialsOut(RenderLivingEvent.Specials.Post e) {
        popSpecials();
    }

    /** Specials игроков. */
    @ForgeSubscribe(priority = EventPriority.HIGHEST)
    public void playerSpecialsIn(RenderPlayerEvent.Specials.Pre e) {
        pushSpecials();
    }

    /** Конец Player specials. */
    @ForgeSubscribe(priority = EventPriority.LOWEST)
    public void playerSpecialsOut(RenderPlayerEvent.Specials.Post e) {
        popSpecials();
    }

    /**
     * Стек для вложенных specials. Уровни глубже {@link #STACK} учитываются в глубине,
     * но не замеряются. Каждый pop считается одним событием specials с длительностью от
     * метки из стека.
     */
    private void pushSpecials() {
        // Depth still grows past STACK so that pops stay matched with pushes. With 17 nested Pre
        // events, the 17th push gets no slot, and its matching pop is counted but not timed.
        if (on() && specialsDepth < STACK) {
            specialsStack[specialsDepth] = System.nanoTime();
        }
        if (on()) specialsDepth++;
    }

    private void popSpecials() {
        if (!on()) return;
        specialsDepth--;
        // A Post with no matching Pre would push depth below zero. This happens when capture
        // turned on, or the window was cleared, between the two. Depth is clamped and nothing is
        // counted.
        if (specialsDepth < 0) { specialsDepth = 0; return; }
        if (specialsDepth < STACK) {
            specialsNanos += System.nanoTime() - specialsStack[specialsDepth];
            specialsEvents++;
        }
    }

    // ---------- срез окна для отчёта ----------

    /** Фаза — название, сколько nanos за окно и в скольких событиях. */
    public static final class Phase {
        public final String label;
        public final long totalNanos;
        public final int events;
        Phase(String label, long totalNanos, int events) {
            this.label = label;
            this.totalNanos = totalNanos;
            this.events = events;
        }
    }

    /** Срез окна: сколько кадров замеряли и все фазы (фаза есть только если была активна). */
    public static final class Window {
        public final int deepFrames;
        public final List<Phase> phases;
        Window(int deepFrames, List<Phase> phases) {
            this.deepFrames = deepFrames;
            this.phases = phases;
        }
        /**
         * Empty when no deep frames passed or every phase total was zero.
         */
        public boolean isEmpty() { return deepFrames == 0 || phases.isEmpty(); }
    }

    /** Атомарно забирает окно и сбрасывает. */
    public synchronized Window drain() {
        // Phases with a zero total are left out, so the report lists only phases that took time.
        List<Phase> ph = new ArrayList<Phase>();
        if (worldNanos > 0) ph.add(new Phase("world:сторонние моды", worldNanos, (int) worldFrames));
        if (hudNanos > 0) ph.add(new Phase("HUD:событие overlay", hudNanos, (int) hudFrames));
        if (specialsNanos > 0) ph.add(new Phase("entity specials (слои)", specialsNanos, (int) specialsEvents));
        if (highlightNanos > 0) ph.add(new Phase("выделение блока", highlightNanos, (int) highlightFrames));
        Window w = new Window((int) deepFrames, ph);
        // clear() also zeroes the entry marks and the specials depth. A pair that straddles a
        // drain is then dropped instead of being timed from a stale mark.
        clear();
        return w;
    }

    /** Сбрасывает всё окно (на старт замера). */
    public synchronized void resetWindow() { clear(); }

    private void clear() {
        deepFrames = 0;
        worldIn = 0; worldFrames = 0; worldNanos = 0;
        hudOut = 0; hudIn = 0; hudFrames = 0; hudNanos = 0;
        highlightIn = 0; highlightFrames = 0; highlightNanos = 0;
        specialsEvents = 0; specialsNanos = 0; specialsDepth = 0;
    }

}
