package org.melmevik.oneconfig.api.config.v1.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field holding an object (or a nested class) whose options are shown as one collapsible group: a subtree.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface Accordion {
    String title() default "";

    String description() default "";

    String icon() default "";

    String category() default "";

    String subcategory() default "";

    boolean collapsed() default true;
}
