// Stand-in for the game's client-side world (the game is served by no registry here).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;

public class WorldClient {
    /** The loaded entities. */
    public final List<Entity> field_72996_f = new ArrayList<Entity>();
}
