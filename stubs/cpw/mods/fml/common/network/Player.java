// Stand-in for FML's player marker interface (not served by any registry here).
package cpw.mods.fml.common.network;

public interface Player {}
