// Stand-in for the game's custom-payload packet (the game is served by no registry here): a channel
// name and the bytes sent on it.
package net.minecraft.network.packet;

public class Packet250CustomPayload {
    /** The channel. */
    public String field_73630_a;
    /** The payload. */
    public byte[] field_73629_c;

    public Packet250CustomPayload(String channel, byte[] data) {
        this.field_73630_a = channel;
        this.field_73629_c = data;
    }
}
