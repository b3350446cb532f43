// Stand-in for Forge's @ForgeSubscribe (not served by any registry here). Kept at run time, since
// the stand-in EventBus reads it.
package net.minecraftforge.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ForgeSubscribe {
    EventPriority priority() default EventPriority.NORMAL;
}
