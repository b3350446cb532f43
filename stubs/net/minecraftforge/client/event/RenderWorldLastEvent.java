// Stand-in for Forge's event posted after the world is rendered (not served by any registry here).
package net.minecraftforge.client.event;

public class RenderWorldLastEvent {}
