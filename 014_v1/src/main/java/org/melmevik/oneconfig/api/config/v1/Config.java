package org.melmevik.oneconfig.api.config.v1;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;
import org.melmevik.oneconfig.api.config.v1.serialize.ObjectSerializer;
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind;
import org.melmevik.oneconfig.utils.v1.WrappingUtils;

/**
 * The base class of an annotated config: the options are the subclass's annotated fields (static or not), see
 * {@link org.melmevik.oneconfig.api.config.v1.annotations}.
 * <p>
 * The constructor submits the config to {@link ConfigManager}; {@link ConfigManager#initialize()} then builds its
 * tree from the fields, runs pending migrations, loads the saved values from the file {@link #id} in the active
 * folder (writing the defaults when there is none), registers the tree and calls {@link #onInitialized}.
 */
public abstract class Config {
    /** The categories a config is listed under. */
    public enum Category {
        COMBAT, QOL, HUD, HYPIXEL, OTHER
    }

    /** The file name of the config in the config folder, such as "themes.json"; also the id of its tree. */
    public final String id;
    public final String iconPath;
    public final String title;
    public final Category category;
    /** Null until the config is initialized. */
    @Nullable
    protected Tree tree;

    public Config(String id, @Nullable String iconPath, String title, Category category) {
        this.id = id;
        this.iconPath = iconPath;
        this.title = title;
        this.category = category;
        ConfigManager.submit(this);
    }

    @Nullable
    public Tree getTree() {
        return tree;
    }

    /**
     * Builds, loads and registers the tree, then calls {@link #onInitialized}. A subclass overriding this sets up its
     * own state around the call to super.
     *
     * @param byConfigManager whether {@link ConfigManager#initialize()} runs it (otherwise the config leaves the
     *                        pending ones)
     */
    protected void initialize(boolean byConfigManager) {
        if (!byConfigManager) ConfigManager.cancelInitialization(this);
        Tree built = TreeObjects.treeFromObject(this, id);
        built.replaceTitle(title);
        if (iconPath != null) built.addMetadata("icon", iconPath);
        tree = ConfigManager.active().register(built);
        onInitialized(tree);
    }

    /** Called once the tree is loaded and registered. */
    protected void onInitialized(Tree tree) {
    }

    /** The property with {@code id} (a dotted id is a path into subtrees); throws when there is none. */
    public Property<?> getProperty(String id) {
        Tree tree = this.tree;
        if (tree == null) throw new IllegalStateException("Config " + this.id + " is not initialized");
        return getProperty(tree, id);
    }

    public Property<?> getProperty(Tree tree, String id) {
        Property<?> property = tree.getProp(id);
        if (property == null && id.indexOf('.') >= 0) property = tree.getProp(id.split("\\."));
        if (property == null) throw new IllegalArgumentException("Config " + this.id + " has no option " + id);
        return property;
    }

    /** Writes the config's values to its file. */
    public void save() {
        Tree tree = this.tree;
        if (tree != null) ConfigManager.active().save(tree);
    }

    /** Hides {@code option} while the boolean option {@code toggle} is off. */
    public void hideIf(String option, String toggle) {
        Property<Boolean> condition = Property.recast(getProperty(toggle));
        getProperty(option).addDisplayCondition(condition, true);
    }

    /** Hides {@code option} while {@code condition} is true; re-evaluated when the option's display is. */
    public void hideIf(String option, BooleanSupplier condition) {
        getProperty(option).addDisplayCondition(() -> condition.getAsBoolean() ? Property.Display.HIDDEN : Property.Display.SHOWN);
    }

    /** Runs {@code callback} with each new value of {@code id} before it is set; returning true refuses the value. */
    @SuppressWarnings("unchecked")
    public <T> void addCallback(String id, Predicate<T> callback) {
        ((Property<T>) getProperty(id)).addCallback(callback);
    }

    /**
     * An independent copy of {@code value} to write into a property of {@code type}: collections, maps and arrays are
     * copied, other mutable objects go through a serialize/deserialize round, simple values are shared.
     */
    @Nullable
    public static Object copyDefault(Class<?> type, @Nullable Object value) {
        if (value == null || WrappingUtils.isSimpleObject(value) || value instanceof Enum) return value;
        if (value.getClass().isArray()) {
            int length = Array.getLength(value);
            Object copy = Array.newInstance(value.getClass().getComponentType(), length);
            for (int i = 0; i < length; i++) Array.set(copy, i, copyDefault(Object.class, Array.get(value, i)));
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object o : (List<?>) value) copy.add(copyDefault(Object.class, o));
            return copy;
        }
        if (value instanceof Set) {
            Set<Object> copy = new LinkedHashSet<>();
            for (Object o : (Set<?>) value) copy.add(copyDefault(Object.class, o));
            return copy;
        }
        if (value instanceof Map) {
            Map<Object, Object> copy = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> copy.put(k, copyDefault(Object.class, v)));
            return copy;
        }
        if (value instanceof OneConfigKeybind) {
            // copied with its action, which the serialized form does not hold
            OneConfigKeybind bind = (OneConfigKeybind) value;
            return bind.copyWith(copy(bind.getKeyCodes()), copy(bind.getMouseBtns()), bind.getMods());
        }
        if (value instanceof Collection || !ObjectSerializer.INSTANCE.isSerializable(value)) return value;
        return ObjectSerializer.INSTANCE.deserialize(ObjectSerializer.INSTANCE.serialize(value, true), value.getClass());
    }

    @Nullable
    private static int[] copy(@Nullable int[] codes) {
        return codes == null ? null : codes.clone();
    }

    /**
     * Records each property's current value as its default ("default", a copy), or "defaultNull" when it is null,
     * for resetting.
     */
    public static void captureDefaults(Tree tree) {
        tree.onAll((id, node) -> {
            if (node instanceof Tree) {
                captureDefaults((Tree) node);
            } else if (node instanceof Property) {
                Property<?> property = (Property<?>) node;
                Object value = property.get();
                if (value == null) property.addMetadata("defaultNull", true);
                else property.addMetadata("default", copyDefault(property.getType(), value));
            }
        });
    }
}
