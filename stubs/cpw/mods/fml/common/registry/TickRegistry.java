// Stand-in for FML's tick registry (not served by any registry here): keeps the registered
// handlers by side, in order, so that the stand-in host can tick them.
package cpw.mods.fml.common.registry;

import cpw.mods.fml.common.ITickHandler;
import cpw.mods.fml.relauncher.Side;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class TickRegistry {
    private static final Map<Side, List<ITickHandler>> HANDLERS =
            new EnumMap<Side, List<ITickHandler>>(Side.class);

    private TickRegistry() {}

    public static synchronized void registerTickHandler(ITickHandler handler, Side side) {
        handlers(side).add(handler);
    }

    /** The handlers registered for this side, in the order they were registered. */
    public static synchronized List<ITickHandler> handlers(Side side) {
        List<ITickHandler> list = HANDLERS.get(side);
        if (list == null) HANDLERS.put(side, list = new ArrayList<ITickHandler>());
        return list;
    }
}
