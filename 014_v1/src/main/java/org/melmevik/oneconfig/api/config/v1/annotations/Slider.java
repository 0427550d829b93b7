package org.melmevik.oneconfig.api.config.v1.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.melmevik.oneconfig.api.config.v1.Visualizer;

/** A slider between {@link #min()} and {@link #max()}, on a numeric field; a step of 0 means no step. */
@Option(display = Visualizer.SliderVisualizer.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Slider {
    String title() default "";

    String description() default "";

    String icon() default "";

    String category() default "";

    String subcategory() default "";

    /** Ids of boolean options that must be on for this one to be shown. */
    String[] conditions() default {};

    float min();

    float max();

    float step() default 0f;

    String unit() default "";
}
