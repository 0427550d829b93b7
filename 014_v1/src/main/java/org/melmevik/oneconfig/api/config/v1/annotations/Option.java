package org.melmevik.oneconfig.api.config.v1.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.melmevik.oneconfig.api.config.v1.Visualizer;

/**
 * Marks an annotation as an option annotation: a field carrying it becomes a shown, saved property, drawn by
 * {@link #display()}. The option annotation's other attributes (title, description, min, max, options, ...) become
 * the property's metadata under their own names.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface Option {
    Class<? extends Visualizer> display();
}
