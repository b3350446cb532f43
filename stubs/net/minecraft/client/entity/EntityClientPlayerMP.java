// Stand-in for the game's client-side player (the game is served by no registry here).
package net.minecraft.client.entity;

import cpw.mods.fml.common.network.Player;
import net.minecraft.client.multiplayer.NetClientHandler;
import net.minecraft.entity.Entity;

public class EntityClientPlayerMP extends Entity implements Player {
    /** The connection to the server; null when there is none. */
    public NetClientHandler field_71174_a;

    public EntityClientPlayerMP(NetClientHandler connection) {
        this.field_71174_a = connection;
    }
}
