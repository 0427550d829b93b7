package org.melmevik.oneconfig.api.config.v1.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.melmevik.oneconfig.api.config.v1.Visualizer;

/** A keybind, on a OneConfigKeybind field: listed on the keybinds page and bound by pressing keys. */
@Option(display = Visualizer.KeybindVisualizer.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Keybind {
    String title() default "";

    String description() default "";

    String category() default "";

    String subcategory() default "";
}
