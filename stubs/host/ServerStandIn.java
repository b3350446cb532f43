// Stand-in for the game's server (not rebuilt here): keeps every packet the client sends, in
// order, and prints each one as it arrives when given somewhere to print.
package host;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.packet.Packet250CustomPayload;

public final class ServerStandIn {
    public final List<Packet250CustomPayload> received = new ArrayList<Packet250CustomPayload>();
    private final PrintStream log;

    /** log may be null: then nothing is printed. */
    public ServerStandIn(PrintStream log) {
        this.log = log;
    }

    public synchronized void receive(Packet250CustomPayload packet) {
        received.add(packet);
        if (log != null) log.println("C->S " + packet.field_73630_a + " " + hex(packet.field_73629_c));
    }

    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
