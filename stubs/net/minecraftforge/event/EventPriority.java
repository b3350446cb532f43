// Stand-in for Forge's listener priorities (not served by any registry here), first to last.
package net.minecraftforge.event;

public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
