// Stand-in for the game's client connection to the server (the game is served by no registry
// here): each packet sent goes on to the server stand-in.
package net.minecraft.client.multiplayer;

import host.ServerStandIn;
import net.minecraft.network.INetworkManager;
import net.minecraft.network.packet.Packet250CustomPayload;

public class NetClientHandler implements INetworkManager {
    private final ServerStandIn server;

    public NetClientHandler(ServerStandIn server) {
        this.server = server;
    }

    /** Sends a packet to the server. */
    public void func_72552_c(Packet250CustomPayload packet) {
        server.receive(packet);
    }
}
