/*
 * Walks a config object's class and superclasses by reflection and fills a Tree with properties
 * and subtrees. The handle method visits each class from the topmost superclass down, sending each
 * non-synthetic field to handleField and then each Accordion nested class to subtree. The subtree
 * method builds a child Tree with its own metadata and calls handle again one level deeper, which
 * is why a depth limit guards the recursion. Each property reads and writes its field live, and
 * copyAttributes turns the option annotation's attributes into property metadata.
 */
package org.melmevik.oneconfig.api.config.v1.collect.impl;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.melmevik.oneconfig.api.config.v1.Config;
import org.melmevik.oneconfig.api.config.v1.Properties;
import org.melmevik.oneconfig.api.config.v1.Property;
import org.melmevik.oneconfig.api.config.v1.Tree;
import org.melmevik.oneconfig.api.config.v1.annotations.Accordion;
import org.melmevik.oneconfig.api.config.v1.annotations.Include;
import org.melmevik.oneconfig.api.config.v1.annotations.MasterToggle;
import org.melmevik.oneconfig.api.config.v1.annotations.Option;
import org.melmevik.oneconfig.api.config.v1.internal.ConfigVisualizer;

/**
 * Turns an object with annotated fields into properties of a tree. Every field, static or not, carrying an
 * {@link Option} annotation becomes a property backed by that field (reads and writes go to the field), with the
 * annotation's attributes as metadata; {@link Include} fields are saved but have no visualizer; {@link MasterToggle}
 * marks the tree's enable switch; {@link Accordion} fields and nested classes become subtrees.
 */
public class OneConfigCollector {
    /** Deeper nesting than this is taken to be a cycle. */
    private static final int MAX_DEPTH = 16;

    /**
     * obj is either an instance or a Class; for a Class there is no target, so handleField skips
     * every non-static field.
     */
    public void handle(Tree tree, Object obj, int depth) {
        // Each subtree level adds one to depth, so an accordion chain that refers back to itself
        // ends here at depth 17 instead of recursing without end.
        if (depth > MAX_DEPTH) throw new IllegalStateException("Config " + tree.getID() + " nests accordions deeper than " + MAX_DEPTH);
        Class<?> type = obj instanceof Class ? (Class<?>) obj : obj.getClass();
        Object target = obj instanceof Class ? null : obj;
        // Superclasses come first, so their options are put before the subclass's, and fields of
        // Config and Object are never visited.
        for (Class<?> c : hierarchy(type)) {
            for (Field field : c.getDeclaredFields()) {
                if (!field.isSynthetic()) handleField(tree, field, target, depth);
            }
            // Accordion classes go after all fields of the same class, and the class itself, not
            // an instance, is walked.
            for (Class<?> nested : DeclarationOrder.sort(c.getDeclaredClasses())) {
                Accordion accordion = nested.getAnnotation(Accordion.class);
                if (accordion != null) tree.put(subtree(nested.getSimpleName(), accordion, nested, depth));
            }
        }
    }

    private void handleField(Tree tree, Field field, @Nullable Object target, int depth) {
        // A static field needs no owner for Field.get and Field.set, so null stands for it.
        Object owner = Modifier.isStatic(field.getModifiers()) ? null : target;
        // a nested class handled as a class has only its static fields
        if (owner == null && !Modifier.isStatic(field.getModifiers())) return;
        Accordion accordion = field.getAnnotation(Accordion.class);
        // An accordion field is walked as an object rather than made a property; when its value is
        // null, no subtree is added.
        if (accordion != null) {
            Object value = read(field, owner);
            if (value != null) tree.put(subtree(field.getName(), accordion, value, depth));
            return;
        }
        // Only the first annotation whose own type carries Option decides the property, and the
        // return skips MasterToggle and Include for that field.
        for (Annotation annotation : field.getAnnotations()) {
            Option option = annotation.annotationType().getAnnotation(Option.class);
            if (option == null) continue;
            Property<?> property = property(field, owner, text(annotation, "title"), text(annotation, "description"));
            property.addMetadata("visualizer", option.display());
            copyAttributes(annotation, property);
            tree.put(property);
            return;
        }
        // The toggle is both a normal property and the tree's "enableToggle" metadata, which holds
        // the Property object itself.
        MasterToggle toggle = field.getAnnotation(MasterToggle.class);
        if (toggle != null) {
            Property<?> property = property(field, owner, toggle.title(), toggle.description());
            tree.put(property);
            tree.addMetadata("enableToggle", property);
            return;
        }
        // Null title and description pass through property unchanged, since only an empty title is
        // replaced by the field name.
        if (field.isAnnotationPresent(Include.class)) tree.put(property(field, owner, null, null));
    }

    private Tree subtree(String id, Accordion accordion, Object value, int depth) {
        // An empty accordion title falls back to the id, which is the field name or the nested
        // class's simple name.
        Tree sub = new Tree(id, accordion.title().isEmpty() ? id : accordion.title(), accordion.description(), null);
        sub.addMetadata("category", orDefault(accordion.category(), ConfigVisualizer.DEFAULT_CATEGORY));
        sub.addMetadata("subcategory", orDefault(accordion.subcategory(), ConfigVisualizer.DEFAULT_SUBCATEGORY));
        if (!accordion.icon().isEmpty()) sub.addMetadata("icon", accordion.icon());
        sub.addMetadata("collapsed", accordion.collapsed());
        // Recursion comes after the metadata is set, so the accordion's options land inside sub.
        handle(sub, value, depth + 1);
        return sub;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Property<?> property(Field field, @Nullable Object owner, @Nullable String title, @Nullable String description) {
        field.setAccessible(true);
        // A final option field is refused while the tree is built, so the config fails at
        // collection rather than on a later write.
        if (Modifier.isFinal(field.getModifiers())) {
            throw new IllegalArgumentException("Option field " + field.getDeclaringClass().getName() + "." + field.getName() + " is final");
        }
        String name = field.getName();
        // The getter reads the field on each call, so changes made by code show in the property.
        // An empty title becomes the field name, so title "" on searchDistance gives
        // "searchDistance".
        return Properties.functional(() -> read(field, owner), value -> {
            try {
                field.set(owner, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot write option " + name, e);
            }
        }, name, title != null && title.isEmpty() ? name : title, description, (Class) field.getType());
    }

    @Nullable
    private static Object read(Field field, @Nullable Object owner) {
        try {
            field.setAccessible(true);
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot read option " + field.getName(), e);
        }
    }

    /** Every attribute but title and description goes into the metadata; empty texts and arrays are left out. */
    private static void copyAttributes(Annotation annotation, Property<?> property) {
        for (Method attribute : annotation.annotationType().getDeclaredMethods()) {
            String name = attribute.getName();
            if (name.equals("title") || name.equals("description")) continue;
            Object value;
            try {
                value = attribute.invoke(annotation);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot read " + annotation + "." + name, e);
            }
            // Defaults replace empty category and subcategory before the empty check, so these two
            // keys are always present.
            if (name.equals("category")) value = orDefault((String) value, ConfigVisualizer.DEFAULT_CATEGORY);
            else if (name.equals("subcategory")) value = orDefault((String) value, ConfigVisualizer.DEFAULT_SUBCATEGORY);
            // An empty icon string or empty array adds no key, while numbers and booleans such as
            // min = 0 are always copied.
            if (value instanceof String && ((String) value).isEmpty()) continue;
            if (value instanceof Object[] && ((Object[]) value).length == 0) continue;
            property.addMetadata(name, value);
        }
    }

    @Nullable
    private static String text(Annotation annotation, String attribute) {
        try {
            // An annotation type without this attribute makes getMethod throw, which ends as null
            // instead of a failure.
            return (String) annotation.annotationType().getMethod(attribute).invoke(annotation);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static String orDefault(String value, String fallback) {
        return value.isEmpty() ? fallback : value;
    }

    /** The class and its superclasses up to (not including) Config or Object, superclasses first. */
    private static List<Class<?>> hierarchy(Class<?> type) {
        List<Class<?>> out = new ArrayList<>();
        // Prepending reverses the walk: for C extends B extends Config the list is [B, C].
        for (Class<?> c = type; c != null && c != Object.class && c != Config.class; c = c.getSuperclass()) out.add(0, c);
        return out;
    }
}
