// Stand-in for Forge's event posted when the block under the cross-hair is outlined (not served by
// any registry here).
package net.minecraftforge.client.event;

public class DrawBlockHighlightEvent {}
