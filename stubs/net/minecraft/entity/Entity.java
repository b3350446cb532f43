// Stand-in for the game's entity (the game is served by no registry here).
package net.minecraft.entity;

public class Entity {
    /** The dimension the entity is in. */
    public int field_71093_bK;
}
