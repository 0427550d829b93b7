package org.melmevik.oneconfig.api.config.v1.serialize;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;
import org.melmevik.oneconfig.api.config.v1.serialize.adapter.Adapter;
import org.melmevik.oneconfig.api.config.v1.serialize.adapter.impl.OneConfigKeybindAdapter;
import org.melmevik.oneconfig.api.config.v1.serialize.adapter.impl.PolyColorAdapter;
import org.melmevik.oneconfig.utils.v1.WrappingUtils;

/**
 * Turns objects into plain values (maps, lists, numbers, booleans, strings) for files and share codes, and back.
 * A class with an {@link Adapter} goes through it; any other object becomes a map of its fields tagged with its
 * class name under "class".
 */
public final class ObjectSerializer {
    public static final ObjectSerializer INSTANCE = new ObjectSerializer();

    /** The name a class is saved under. Hotwire sets it, since its live copies run under other class names. */
    public static volatile Function<Class<?>, String> savedName = Class::getName;

    /** The class running under a saved name, or null when none does. Hotwire sets it, see {@link #savedName}. */
    public static volatile Function<String, Class<?>> runningClass = name -> {
        try {
            return Class.forName(name, false, ObjectSerializer.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    };

    private final Map<Class<?>, Adapter<?, ?>> adapters = new ConcurrentHashMap<>();

    private ObjectSerializer() {
        registerAdapter(new PolyColorAdapter());
        registerAdapter(new OneConfigKeybindAdapter());
    }

    public void registerAdapter(Adapter<?, ?> adapter) {
        adapters.put(adapter.getTargetClass(), adapter);
    }

    /** The adapter for exactly {@code type}, or null. */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> Adapter<T, Object> getAdapter(Class<T> type) {
        return (Adapter<T, Object>) adapters.get(type);
    }

    /** Whether {@code value} can be serialized and read back: it has an adapter, or a class built with no arguments. */
    public boolean isSerializable(@Nullable Object value) {
        if (value == null) return false;
        Class<?> type = value.getClass();
        if (adapters.containsKey(type)) return true;
        if (type.isSynthetic() || type.isArray() || value instanceof Collection || value instanceof Map || value instanceof Class) return false;
        try {
            type.getDeclaredConstructor();
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /** {@code serialize(value, useAdapters, true)}. */
    @Nullable
    public Object serialize(@Nullable Object value, boolean useAdapters) {
        return serialize(value, useAdapters, true);
    }

    /**
     * The plain form of {@code value}.
     *
     * @param useAdapters serialize objects through their adapter where there is one (else always field by field)
     * @param tagNested   tag nested objects with their class too (the outermost always is); without, they are read back
     *                    as their field's declared type
     */
    @Nullable
    public Object serialize(@Nullable Object value, boolean useAdapters, boolean tagNested) {
        return serialize(value, useAdapters, tagNested, true);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    private Object serialize(@Nullable Object value, boolean useAdapters, boolean tagNested, boolean tag) {
        if (value == null || WrappingUtils.isSimpleObject(value)) return value;
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Collection || value.getClass().isArray()) {
            List<Object> out = new ArrayList<>();
            Iterable<?> items = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) WrappingUtils.richCast(value, Object[].class));
            for (Object item : items) out.add(serialize(item, useAdapters, tagNested, tagNested));
            return out;
        }
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> out.put(String.valueOf(k), serialize(v, useAdapters, tagNested, tagNested)));
            return out;
        }
        Adapter<Object, Object> adapter = useAdapters ? getAdapter((Class<Object>) value.getClass()) : null;
        if (adapter != null) return adapter.serialize(value);
        Map<String, Object> out = new LinkedHashMap<>();
        if (tag) out.put("class", savedName.apply(value.getClass()));
        for (Field field : fields(value.getClass())) {
            try {
                out.put(field.getName(), serialize(field.get(value), useAdapters, tagNested, tagNested));
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("Cannot read " + field, e);
            }
        }
        return out;
    }

    /** An object from a map tagged with its class. */
    public Object deserialize(Map<?, ?> map) {
        Object name = map.get("class");
        if (!(name instanceof String)) throw new IllegalArgumentException("No class tag in " + map.keySet());
        Class<?> type = runningClass.apply((String) name);
        if (type == null) throw new IllegalArgumentException("No class " + name);
        return deserialize(map, type);
    }

    /**
     * {@code value} (in plain form) as a {@code type}: through the adapter of {@code type}, as an enum constant (by name
     * or ordinal), a converted number, an array or collection, or an object built from a map of its fields; null for
     * null.
     *
     * @throws IllegalArgumentException when {@code value} can't be read as a {@code type}
     */
    @SuppressWarnings("unchecked")
    public <T> T deserialize(@Nullable Object value, Class<T> type) {
        if (value == null) return null;
        Class<?> target = WrappingUtils.getWrapped(type);
        Adapter<Object, Object> adapter = getAdapter((Class<Object>) (Class<?>) target);
        if (adapter != null && !target.isInstance(value)) {
            return (T) adapter.deserialize(WrappingUtils.richCast(value, adapter.getOutputClass()));
        }
        if (target.isEnum() || (target.getSuperclass() != null && target.getSuperclass().isEnum())) return (T) enumConstant(target, value);
        if (value instanceof Map && !Map.class.isAssignableFrom(target)) {
            Map<?, ?> map = (Map<?, ?>) value;
            Class<?> tagged = map.get("class") instanceof String ? runningClass.apply((String) map.get("class")) : target;
            // an untyped slot takes only classes with their own adapter, so data can't make it build any class it names
            boolean permitted = tagged != null && (target == Object.class ? adapters.containsKey(tagged) : target.isAssignableFrom(tagged));
            if (!permitted) throw new IllegalArgumentException(map.get("class") + " is not a " + target.getName());
            Adapter<Object, Object> tagAdapter = getAdapter((Class<Object>) tagged);
            return (T) (tagAdapter != null ? tagAdapter.deserialize(WrappingUtils.richCast(map, tagAdapter.getOutputClass())) : build(tagged, map));
        }
        if (value instanceof List && target.isArray()) {
            Class<?> component = target.getComponentType();
            List<Object> items = new ArrayList<>();
            for (Object item : (List<?>) value) items.add(deserialize(item, component));
            return (T) WrappingUtils.richCast(items, target);
        }
        if (value instanceof List && Collection.class.isAssignableFrom(target) && !target.isInstance(value)) {
            Collection<Object> out = target.isAssignableFrom(ArrayList.class) ? new ArrayList<>() : new LinkedHashSet<>();
            if (!target.isInstance(out)) throw new IllegalArgumentException("Cannot build a " + target.getName());
            out.addAll((List<?>) value);
            return (T) out;
        }
        Object cast = WrappingUtils.richCast(value, target);
        if (!target.isInstance(cast)) throw new IllegalArgumentException("Cannot read " + value.getClass().getName() + " as " + target.getName());
        return (T) cast;
    }

    private Object build(Class<?> type, Map<?, ?> map) {
        Object out;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            out = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot build a " + type.getName() + " without a no-argument constructor", e);
        }
        for (Field field : fields(type)) {
            if (!map.containsKey(field.getName())) continue;
            try {
                Object raw = map.get(field.getName());
                if (raw instanceof List && Collection.class.isAssignableFrom(field.getType())) raw = elements((List<?>) raw, field.getGenericType());
                field.set(out, deserialize(raw, field.getType()));
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("Cannot write " + field, e);
            }
        }
        return out;
    }

    /** The items of {@code items} read as the element class of the collection type {@code type}, when it names one. */
    private List<?> elements(List<?> items, Type type) {
        if (!(type instanceof ParameterizedType)) return items;
        Type[] args = ((ParameterizedType) type).getActualTypeArguments();
        if (args.length != 1) return items;
        // a Kotlin List<Foo> field is declared as a List<? extends Foo>
        Type element = args[0] instanceof WildcardType ? ((WildcardType) args[0]).getUpperBounds()[0] : args[0];
        if (!(element instanceof Class) || element == Object.class) return items;
        List<Object> out = new ArrayList<>();
        for (Object item : items) out.add(deserialize(item, (Class<?>) element));
        return out;
    }

    private static Object enumConstant(Class<?> type, Object value) {
        Object[] constants = (type.isEnum() ? type : type.getSuperclass()).getEnumConstants();
        if (value instanceof Number) {
            int index = ((Number) value).intValue();
            if (index >= 0 && index < constants.length) return constants[index];
        } else {
            for (Object constant : constants) if (((Enum<?>) constant).name().equals(value.toString())) return constant;
            for (Object constant : constants) if (((Enum<?>) constant).name().equalsIgnoreCase(value.toString())) return constant;
        }
        throw new IllegalArgumentException(value + " is not a constant of " + type.getName());
    }

    /** The instance fields of {@code type} and its superclasses that are saved: not static, not transient. */
    private static List<Field> fields(Class<?> type) {
        List<Field> out = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) continue;
                field.setAccessible(true);
                out.add(field);
            }
        }
        return out;
    }
}
