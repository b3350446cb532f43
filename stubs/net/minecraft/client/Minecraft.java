// Stand-in for the game client (the game is served by no registry here): the one running client
// that the stand-in host creates, with its player, settings and world.
package net.minecraft.client;

import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.settings.GameSettings;

public class Minecraft {
    private static Minecraft running;

    /** The player; null before joining a world. */
    public EntityClientPlayerMP field_71439_g;
    /** The settings. */
    public GameSettings field_71474_y;
    /** The world; null before joining one. */
    public WorldClient field_71441_e;

    public Minecraft() {
        running = this;
    }

    /** The running client. */
    public static Minecraft func_71410_x() {
        return running;
    }
}
