// Stand-in for the RoboPods cross-platform layer's EventParameterName (org.robovm.pods.analytics, not served by any registry).
package org.robovm.pods.analytics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The analytics parameter name of an event object's field, in place of the field's own name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EventParameterName {
    String value();
}
