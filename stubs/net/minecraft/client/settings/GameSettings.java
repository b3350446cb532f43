// Stand-in for the game's settings (the game is served by no registry here).
package net.minecraft.client.settings;

public class GameSettings {
    /** The frame-rate limit setting. */
    public int field_74350_i;
}
