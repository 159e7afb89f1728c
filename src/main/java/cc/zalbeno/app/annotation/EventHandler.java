package cc.zalbeno.app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * event handler
 *
 *  Usage:
 *  add annotation before event handler method.
 *  @EventHandler(Event.LOGOUT)
 *  @EventHandler({Event.LOGIN, Event.LOGOUT})
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {

    String[] value() default { };

}
