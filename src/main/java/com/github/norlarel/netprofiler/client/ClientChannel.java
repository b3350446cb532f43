package com.github.norlarel.netprofiler.client;

import cpw.mods.fml.common.network.IPacketHandler;
import cpw.mods.fml.common.network.Player;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.network.INetworkManager;
import net.minecraft.network.packet.Packet250CustomPayload;

/**
 * Клиентский обработчик канала {@code NetProf}.
 * <p>Сервер шлёт два вида сообщений:
 * <ul>
 *   <li>{@link Proto#MSG_CONTROL} — приказ начать/прекратить замеры
 *       (и интервал отправки отчёта, и глубокий режим кадра);</li>
 *   <li>{@link Proto#MSG_PING_PROBE} — зонд пинга.</li>
 * </ul>
 * На зонд отвечаем эхом, в котором указываем, сколько клиент простоял без тиков
 * (по {@code NetProfilerClientMod.lastActivityNanos}).
 */
public class ClientChannel implements IPacketHandler {

    @Override
    public void onPacketData(INetworkManager manager, Packet250CustomPayload packet, Player player) {
        // Packets on another channel or with no payload are dropped before anything is read.
        if (packet == null || !Proto.CHANNEL.equals(packet.field_73630_a) || packet.field_73629_c == null) {
            return;
        }
        // A payload that is too short throws EOFException from a read, and the catch below drops
        // the whole message.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet.field_73629_c));
        try {
            // A format byte other than FORMAT means the layout differs, so the message is ignored.
            if (in.readByte() != Proto.FORMAT) return;
            byte type = in.readByte();
            if (type == Proto.MSG_CONTROL) {
                int capturing = in.readByte();
                int interval = in.readInt();
                // The deep-frame byte is optional. A CONTROL message without it leaves deep mode
                // off.
                int deep = in.available() > 0 ? in.readByte() : 0;
                NetProfilerClientMod.setControl(capturing != 0, interval, deep != 0);
            } else if (type == Proto.MSG_PING_PROBE) {
                long token = in.readLong();
                // Сколько клиент простоял без тиков; меньше 25 мс не считаем простоем.
                long frozen = System.nanoTime() - NetProfilerClientMod.lastActivityNanos;
                // Gaps under 25 ms are normal tick spacing, so the echo reports 0 rather than a
                // small idle time.
                if (frozen < 25_000_000L) frozen = 0L;
                sendEcho(token, frozen);
            }
        } catch (Exception ignored) {
        } finally {
            try { in.close(); } catch (Exception ignored) {}
        }
    }

    /** Отсылает эхо на зонд: [byte format][byte msgType echo][long token][long frozenNanos]. */
    private void sendEcho(long token, long frozenNanos) {
        Minecraft mc = Minecraft.func_71410_x();
        // Without a player connection the echo cannot be sent, so the probe goes unanswered.
        if (mc == null || mc.field_71439_g == null || mc.field_71439_g.field_71174_a == null) return;
        // 18 bytes is the exact echo size: 1 + 1 + 8 + 8.
        ByteArrayOutputStream buf = new ByteArrayOutputStream(18);
        DataOutputStream out = new DataOutputStream(buf);
        try {
            out.writeByte(Proto.FORMAT);
            out.writeByte(Proto.MSG_PING_ECHO);
            out.writeLong(token);
            out.writeLong(frozenNanos);
        } catch (Exception e) {
            return;
        }
        mc.field_71439_g.field_71174_a.func_72552_c(new Packet250CustomPayload(Proto.CHANNEL, buf.toByteArray()));
    }
}
