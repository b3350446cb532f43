package com.github.norlarel.netprofiler.client;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.network.NetworkMod;
import cpw.mods.fml.common.registry.TickRegistry;
import cpw.mods.fml.relauncher.Side;

import net.minecraftforge.common.MinecraftForge;

/**
 * Клиентская часть NetProfiler: FPS-семплирование по тикам рендера, отчёты, эхо на ping-зонды
 * и глубокая разбивка кадра. Замер и интервал задаёт только сервер через CONTROL-сообщение.
 */
@Mod(modid = "netprofiler", name = "NetProfiler Client", version = "1.0")
@NetworkMod(
        clientSideRequired = false,
        serverSideRequired = false,
        channels = { "NetProf" },
        packetHandler = ClientChannel.class
)
public class NetProfilerClientMod {

    /** Включён ли замер (выставляет setControl по CONTROL-сообщению). */
    static volatile boolean capturing = false;
    /** Интервал отправки FPS-отчёта, мс (выставляет setControl по CONTROL-сообщению). */
    static volatile long reportIntervalMs = 5000L;
    /** Включена ли глубокая разбивка кадра (тогда Reporter шлёт и её). */
    static volatile boolean deepFrame = false;
    /**
     * Время последнего тика клиента. ClientChannel сравнивает его с текущим временем при ответе
     * на ping-зонд: разрыв от 25 мс передаётся серверу как время простоя клиента, чтобы
     * неактивность клиента не путалась с реальным лагом.
     */
    static volatile long lastActivityNanos = System.nanoTime();

    /** Обновляет таймстамп активности; зовут FrameSampler и Reporter на своих тиках. */
    static void touch() { lastActivityNanos = System.nanoTime(); }

    // Single instances shared by the tick handlers, the event bus and setControl.
    private static final FrameSampler SAMPLER = new FrameSampler();
    private static final DeepFrameProbe DEEP = new DeepFrameProbe();

    static FrameSampler sampler() { return SAMPLER; }
    static DeepFrameProbe deep() { return DEEP; }

    /** Применяет CONTROL-приказ. старт -> сброс окна и отметка базы счётчиков. */
    static void setControl(boolean on, int intervalSeconds, boolean deep) {
        // The interval is clamped to at least 1 s. For example, 0 or -3 gives 1000 ms, and 10
        // gives 10000 ms.
        reportIntervalMs = Math.max(1, intervalSeconds) * 1000L;
        deepFrame = deep;
        // Only a switch from off to on resets the windows and the GC base. A repeated "on" keeps
        // the current window running.
        if (on && !capturing) {
            SAMPLER.resetWindow();
            DEEP.resetWindow();
            Reporter.markWindowStart();
        }
        // Set after the reset, so no sample is recorded before the window is cleared.
        capturing = on;
        // Stopping discards whatever was collected but not yet reported.
        if (!on) {
            SAMPLER.resetWindow();
            DEEP.resetWindow();
        }
    }

    @Mod.EventHandler
    public void onInit(FMLInitializationEvent event) {
        TickRegistry.registerTickHandler(SAMPLER, Side.CLIENT);
        TickRegistry.registerTickHandler(new Reporter(), Side.CLIENT);
        // The probe must be on the event bus for its @ForgeSubscribe handlers to run.
        MinecraftForge.EVENT_BUS.register(DEEP);
        System.out.println("[NetProfiler] клиент-часть готова, ждёт замер с сервера");
    }
}
