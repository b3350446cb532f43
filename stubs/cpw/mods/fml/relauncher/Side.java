// Stand-in for FML's game side (not served by any registry here).
package cpw.mods.fml.relauncher;

public enum Side { CLIENT }
