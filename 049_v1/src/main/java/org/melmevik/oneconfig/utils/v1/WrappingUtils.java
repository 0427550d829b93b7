package org.melmevik.oneconfig.utils.v1;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Boxing and number conversions for values read from files and share codes, where numbers lose their width.
 */
public final class WrappingUtils {
    private static final Map<Class<?>, Class<?>> WRAPPERS = Map.of(
            boolean.class, Boolean.class, byte.class, Byte.class, short.class, Short.class, char.class, Character.class,
            int.class, Integer.class, long.class, Long.class, float.class, Float.class, double.class, Double.class,
            void.class, Void.class);

    private WrappingUtils() {
    }

    /** Whether {@code value} is a number, boolean, character or string. */
    public static boolean isSimpleObject(@Nullable Object value) {
        return value != null && isSimpleClass(value.getClass());
    }

    /** Whether {@code type} is a primitive, its box, or String. */
    public static boolean isSimpleClass(Class<?> type) {
        Class<?> wrapped = getWrapped(type);
        return wrapped != Void.class && (WRAPPERS.containsValue(wrapped) || wrapped == String.class);
    }

    /** The box of a primitive class; any other class as it is. */
    public static Class<?> getWrapped(Class<?> type) {
        Class<?> wrapper = WRAPPERS.get(type);
        return wrapper == null ? type : wrapper;
    }

    /**
     * {@code value} converted to {@code target} where a conversion exists: a number to another number type, a
     * one-character string to a char, a string to a number or boolean, a list or array to an array of
     * {@code target}'s component type. Otherwise {@code value} comes back as it is.
     */
    @Nullable
    public static Object richCast(@Nullable Object value, Class<?> target) {
        if (value == null) return null;
        Class<?> type = getWrapped(target);
        if (type.isInstance(value)) return value;
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == Integer.class) return n.intValue();
            if (type == Long.class) return n.longValue();
            if (type == Float.class) return n.floatValue();
            if (type == Double.class) return n.doubleValue();
            if (type == Short.class) return n.shortValue();
            if (type == Byte.class) return n.byteValue();
            if (type == Number.class) return n;
        }
        if (value instanceof String) {
            String s = (String) value;
            try {
                if (type == Character.class && s.length() == 1) return s.charAt(0);
                if (type == Boolean.class && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))) return Boolean.parseBoolean(s);
                if (Number.class.isAssignableFrom(type)) return richCast(Double.parseDouble(s), type);
            } catch (NumberFormatException e) {
                return value;
            }
        }
        if (value instanceof Character && type == String.class) return value.toString();
        if (target.isArray() && (value instanceof Collection || value.getClass().isArray())) {
            Object[] items = value instanceof Collection ? ((Collection<?>) value).toArray() : boxed(value);
            Class<?> component = target.getComponentType();
            Object out = Array.newInstance(component, items.length);
            for (int i = 0; i < items.length; i++) Array.set(out, i, richCast(items[i], component));
            return out;
        }
        return value;
    }

    private static Object[] boxed(Object array) {
        Object[] out = new Object[Array.getLength(array)];
        for (int i = 0; i < out.length; i++) out[i] = Array.get(array, i);
        return out;
    }
}
