// Stand-in for Forge's event bus (not served by any registry here). register() takes every
// public @ForgeSubscribe method with one parameter; post() calls each one whose parameter type
// accepts the event, in priority order: HIGHEST first, LOWEST last, and in order of registration
// within one priority.
package net.minecraftforge.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EventBus {

    private static final class Listener {
        final Object target;
        final Method method;
        /** The event type the method takes, read once here rather than on every post. */
        final Class<?> eventType;
        final EventPriority priority;
        Listener(Object target, Method method, EventPriority priority) {
            this.target = target;
            this.method = method;
            this.eventType = method.getParameterTypes()[0];
            this.priority = priority;
        }
    }

    private final List<Listener> listeners = new ArrayList<Listener>();

    public synchronized void register(Object target) {
        for (Method m : target.getClass().getMethods()) {
            ForgeSubscribe sub = m.getAnnotation(ForgeSubscribe.class);
            if (sub != null && m.getParameterTypes().length == 1) {
                listeners.add(new Listener(target, m, sub.priority()));
            }
        }
        // A stable sort keeps the registration order within one priority.
        Collections.sort(listeners, new Comparator<Listener>() {
            @Override
            public int compare(Listener a, Listener b) {
                return a.priority.compareTo(b.priority);
            }
        });
    }

    /** Whether any listener of this object is on the bus. */
    public synchronized boolean isRegistered(Object target) {
        for (Listener l : listeners) {
            if (l.target == target) return true;
        }
        return false;
    }

    public synchronized void post(Object event) {
        for (Listener l : listeners) {
            if (!l.eventType.isInstance(event)) continue;
            try {
                l.method.invoke(l.target, event);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
