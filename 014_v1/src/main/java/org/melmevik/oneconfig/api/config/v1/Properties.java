package org.melmevik.oneconfig.api.config.v1;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/**
 * Factories for the plain kinds of {@link Property}.
 */
public final class Properties {
    private Properties() {
    }

    /** A property holding its own value. */
    public static <T> Property<T> simple(@Nullable String id, @Nullable Object title, @Nullable String description, @Nullable T value, Class<T> type) {
        return new Simple<>(id, title, description, value, type);
    }

    /** A property holding its own value, typed by the value's class. */
    @SuppressWarnings("unchecked")
    public static <T> Property<T> simple(@Nullable String id, @Nullable Object title, @Nullable String description, T value) {
        return new Simple<>(id, title, description, value, (Class<T>) value.getClass());
    }

    /** A property whose value lives elsewhere: read with {@code getter}, written with {@code setter}. */
    public static <T> Property<T> functional(Supplier<T> getter, Consumer<T> setter, @Nullable String id, @Nullable Object title, @Nullable Object description, Class<T> type) {
        return new Functional<>(getter, setter, id, title, description == null ? null : description.toString(), type);
    }

    /** A property without a value (a button): typed Void, always null. */
    public static Property<Void> dummy(@Nullable String id, @Nullable Object title, @Nullable String description) {
        return new Simple<>(id, title, description, null, Void.class);
    }

    private static final class Simple<T> extends Property<T> {
        private volatile T value;

        Simple(@Nullable String id, @Nullable Object title, @Nullable String description, @Nullable T value, Class<T> type) {
            super(id, title, description, type);
            this.value = value;
        }

        @Override
        public T get() {
            return value;
        }

        @Override
        protected void set0(T value) {
            if (type != Void.class) this.value = value;
        }
    }

    private static final class Functional<T> extends Property<T> {
        private final Supplier<T> getter;
        private final Consumer<T> setter;

        Functional(Supplier<T> getter, Consumer<T> setter, @Nullable String id, @Nullable Object title, @Nullable String description, Class<T> type) {
            super(id, title, description, type);
            this.getter = getter;
            this.setter = setter;
        }

        @Override
        public T get() {
            return getter.get();
        }

        @Override
        protected void set0(T value) {
            setter.accept(value);
        }
    }
}
