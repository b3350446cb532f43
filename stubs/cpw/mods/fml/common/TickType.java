// Stand-in for FML's tick kinds (not served by any registry here): a rendered frame, or one of the
// client's 20 game ticks a second.
package cpw.mods.fml.common;

public enum TickType { RENDER, CLIENT }
