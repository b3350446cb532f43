package com.github.norlarel.netprofiler.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cpw.mods.fml.common.ITickHandler;
import cpw.mods.fml.common.TickType;
import cpw.mods.fml.common.registry.TickRegistry;
import cpw.mods.fml.relauncher.Side;

import host.GameHost;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.NetClientHandler;
import net.minecraft.network.packet.Packet250CustomPayload;
import net.minecraftforge.common.MinecraftForge;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the mod as the stand-in host runs it: loaded once, the server's messages sent on NetProf,
 * frames and client ticks driven by the host, and the mod's packets read from the server stand-in.
 * Timings vary on shared machines, so only lower bounds and counts are asserted.
 */
public class NetProfilerClientModTest {

    private static final String ON_DEEP_1S = "0201010000000101";
    private static final String ON_1S = "0201010000000100";
    private static final String OFF = "0201000000000100";
    private static final String PROBE = "02020102030405060708";
    private static final long TOKEN = 0x0102030405060708L;

    private static GameHost host;

    @BeforeClass
    public static void loadMod() throws Exception {
        host = new GameHost(GameHost.MOD_CLASS, null);
    }

    /** Capture off, and one client tick so that the reporter's timer stops, as between sessions. */
    @Before
    public void stopCapture() {
        send(OFF);
        host.clientTick();
        host.server.received.clear();
    }

    private static void send(String hex) {
        host.send("NetProf", GameHost.unhex(hex));
    }

    /** Sends this CONTROL, renders n frames, and lets the 1 s interval pass to one more client tick. */
    private static void captureOneInterval(String control, int n) throws Exception {
        send(control);
        host.clientTick();
        host.frames(n, 2);
        host.idle(1000);
        host.clientTick();
    }

    private static List<Byte> types() {
        List<Byte> types = new ArrayList<Byte>();
        for (Packet250CustomPayload p : host.server.received) types.add(p.field_73629_c[1]);
        return types;
    }

    /** The payload of the i-th packet received, past its format byte, which must be FORMAT. */
    private static DataInputStream payload(int i) throws Exception {
        Packet250CustomPayload p = host.server.received.get(i);
        assertEquals("NetProf", p.field_73630_a);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(p.field_73629_c));
        assertEquals(Proto.FORMAT, in.readByte());
        return in;
    }

    // ---------- one test a job ----------

    @Test
    public void loadRegistersTickHandlersAndProbe() {
        List<ITickHandler> handlers = TickRegistry.handlers(Side.CLIENT);
        assertTrue(handlers.contains(NetProfilerClientMod.sampler()));
        assertEquals(EnumSet.of(TickType.RENDER), NetProfilerClientMod.sampler().ticks());
        boolean reporter = false;
        for (ITickHandler h : handlers) {
            if (h instanceof Reporter && h.ticks().equals(EnumSet.of(TickType.CLIENT))) reporter = true;
        }
        assertTrue(reporter);
        assertTrue(MinecraftForge.EVENT_BUS.isRegistered(NetProfilerClientMod.deep()));
    }

    @Test
    public void controlStartsCaptureWithIntervalAndDeepModeThenStopsIt() throws Exception {
        captureOneInterval(ON_DEEP_1S, 5);
        assertEquals(Arrays.asList(Proto.MSG_FPS, Proto.MSG_FRAME_BREAKDOWN), types());

        captureOneInterval(OFF, 5);
        assertEquals(2, host.server.received.size());
    }

    @Test
    public void probeEchoesTokenAndIdleTime() throws Exception {
        host.frames(1, 0);
        host.idle(40);
        send(PROBE);
        assertEquals(1, host.server.received.size());
        assertEquals(18, host.server.received.get(0).field_73629_c.length);
        DataInputStream in = payload(0);
        assertEquals(Proto.MSG_PING_ECHO, in.readByte());
        assertEquals(TOKEN, in.readLong());
        assertTrue(in.readLong() >= 40000000L);
    }

    @Test
    public void fpsReportCountsFramesAndCarriesClientState() throws Exception {
        host.state(120, 4, -1);
        captureOneInterval(ON_1S, 10);

        assertEquals(1, host.server.received.size());
        assertEquals(66, host.server.received.get(0).field_73629_c.length);
        DataInputStream in = payload(0);
        assertEquals(Proto.MSG_FPS, in.readByte());
        assertTrue(in.readLong() >= 1000L);               // windowMs
        assertEquals(9, in.readInt());                     // the first frame after a start only sets the base
        assertTrue(in.readFloat() > 0f);                   // avgFps
        for (int i = 0; i < 6; i++) in.readFloat();
        in.readInt();                                      // gcCount
        in.readLong();                                     // gcMs
        assertEquals(120, in.readInt());
        assertEquals(4, in.readInt());
        assertEquals(-1, in.readInt());
    }

    @Test
    public void deepBreakdownFollowsReportWithPhaseEvents() throws Exception {
        host.state(60, 3, 0);
        captureOneInterval(ON_DEEP_1S, 10);

        assertEquals(2, host.server.received.size());
        DataInputStream in = payload(1);
        assertEquals(Proto.MSG_FRAME_BREAKDOWN, in.readByte());
        assertEquals(10, in.readInt());
        Map<String, Integer> events = new HashMap<String, Integer>();
        for (int i = in.readInt(); i > 0; i--) {
            String label = in.readUTF();
            assertTrue(in.readLong() > 0L);
            events.put(label, in.readInt());
        }
        Map<String, Integer> expected = new HashMap<String, Integer>();
        expected.put("world:сторонние моды", 10);
        // A frame's HUD phase is closed at the next frame's boundary, so the last one is not in.
        expected.put("HUD:событие overlay", 9);
        // Three living entities and the player, each frame.
        expected.put("entity specials (слои)", 40);
        expected.put("выделение блока", 10);
        assertEquals(expected, events);
    }

    // ---------- CONTROL rules ----------

    @Test
    public void intervalUnderOneSecondIsClampedTo1000ms() throws Exception {
        send("0201010000000000");
        host.clientTick();
        host.frames(3, 2);
        host.idle(600);
        host.clientTick();
        assertEquals(0, host.server.received.size());
        host.idle(500);
        host.clientTick();
        assertEquals(Arrays.asList(Proto.MSG_FPS), types());
    }

    @Test
    public void controlWithoutDeepByteLeavesDeepModeOff() throws Exception {
        send(ON_DEEP_1S);
        captureOneInterval("02010100000001", 3);
        assertEquals(Arrays.asList(Proto.MSG_FPS), types());
    }

    @Test
    public void restartDiscardsUnreportedFramesAndAnEmptyWindowSendsNothing() throws Exception {
        send(ON_1S);
        host.clientTick();
        host.frames(5, 2);
        send(OFF);
        captureOneInterval(ON_1S, 0);
        assertEquals(0, host.server.received.size());
    }

    // ---------- probe rules and dropped messages ----------

    @Test
    public void probeWithin25msOfActivityEchoesZeroIdle() throws Exception {
        host.frames(1, 0);
        send(PROBE);
        DataInputStream in = payload(0);
        in.readByte();
        in.readLong();
        assertEquals(0L, in.readLong());
    }

    @Test
    public void wrongFormatShortPayloadAndMissingConnectionAreDroppedWithoutThrow() {
        send("03020102030405060708");
        send("02020102");
        NetClientHandler connection = host.client.field_71439_g.field_71174_a;
        host.client.field_71439_g.field_71174_a = null;
        try {
            send(PROBE);
        } finally {
            host.client.field_71439_g.field_71174_a = connection;
        }
        assertEquals(0, host.server.received.size());
    }
}
