package org.melmevik.oneconfig.api.config.v1.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.melmevik.oneconfig.api.config.v1.Visualizer;

/** A text input, on a String field. */
@Option(display = Visualizer.TextVisualizer.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Text {
    String title() default "";

    String description() default "";

    String icon() default "";

    String category() default "";

    String subcategory() default "";

    /** Ids of boolean options that must be on for this one to be shown. */
    String[] conditions() default {};

    String placeholder() default "";

    boolean multiline() default false;
}
