// Stand-in for FML's tick handler interface (not served by any registry here). The stand-in host
// calls tickStart and tickEnd of each registered handler on the ticks it names.
package cpw.mods.fml.common;

import java.util.EnumSet;

public interface ITickHandler {
    void tickStart(EnumSet<TickType> type, Object... tickData);
    void tickEnd(EnumSet<TickType> type, Object... tickData);
    EnumSet<TickType> ticks();
    String getLabel();
}
