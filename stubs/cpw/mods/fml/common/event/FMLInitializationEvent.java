// Stand-in for FML's init lifecycle event (not served by any registry here).
package cpw.mods.fml.common.event;

public class FMLInitializationEvent {}
