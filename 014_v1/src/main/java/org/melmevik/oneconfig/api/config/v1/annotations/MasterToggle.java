package org.melmevik.oneconfig.api.config.v1.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The boolean field that turns the config (or the accordion it sits in) on and off: its property becomes the
 * tree's "enableToggle".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MasterToggle {
    String title() default "";

    String description() default "";
}
