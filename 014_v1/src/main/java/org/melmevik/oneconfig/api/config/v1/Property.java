package org.melmevik.oneconfig.api.config.v1;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;
import org.melmevik.oneconfig.api.config.v1.serialize.ObjectSerializer;
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind;
import org.melmevik.oneconfig.utils.v1.WrappingUtils;

/**
 * One value of a config, of type {@code T} ({@link #getType()} is the primitive class for primitives).
 * <p>
 * Writes go through callbacks first: a callback that returns true refuses the new value, and {@link #set} then
 * returns true. After a write, the display of every dependent property is re-evaluated.
 */
public abstract class Property<T> extends Node {
    /** How a property is shown: its display conditions decide it, the strongest one winning. */
    public enum Display {
        SHOWN, DISABLED, HIDDEN
    }

    protected final Class<T> type;
    @Nullable
    private List<Predicate<T>> callbacks;
    @Nullable
    private List<Supplier<Display>> displayConditions;
    @Nullable
    private List<Property<?>> dependents;
    @Nullable
    private List<Consumer<Display>> displayListeners;
    @Nullable
    private Consumer<Display> displayChange;
    private Display display = Display.SHOWN;

    protected Property(@Nullable String id, @Nullable Object title, @Nullable String description, Class<T> type) {
        super(id, title, description);
        this.type = type;
    }

    public abstract T get();

    protected abstract void set0(T value);

    public Class<T> getType() {
        return type;
    }

    @SuppressWarnings("unchecked")
    public <R> R getAs() {
        return (R) get();
    }

    /**
     * Sets the value unless it equals the current one.
     *
     * @return true when a callback refused the value
     */
    public boolean set(T value) {
        if (Objects.equals(value, get())) return false;
        return setReferential(value);
    }

    /**
     * Sets the value even when it equals the current one (a list changed in place, say).
     *
     * @return true when a callback refused the value
     */
    public boolean setReferential(T value) {
        List<Predicate<T>> callbacks = this.callbacks;
        if (callbacks != null) {
            for (Predicate<T> callback : callbacks) {
                if (callback.test(value)) return true;
            }
        }
        set0(value);
        List<Property<?>> dependents = this.dependents;
        if (dependents != null) dependents.forEach(Property::revaluateDisplay);
        return false;
    }

    @SuppressWarnings("unchecked")
    public boolean setAs(Object value) {
        return set((T) value);
    }

    @SuppressWarnings("unchecked")
    public boolean setAsReferential(Object value) {
        return setReferential((T) value);
    }

    public void addCallback(Predicate<T> callback) {
        if (callbacks == null) callbacks = new CopyOnWriteArrayList<>();
        callbacks.add(callback);
    }

    public void removeCallback(Predicate<T> callback) {
        if (callbacks != null) callbacks.remove(callback);
    }

    @Nullable
    public Collection<Predicate<T>> getCallbacks() {
        return callbacks;
    }

    public Display getDisplay() {
        return display;
    }

    public void addDisplayCondition(Supplier<Display> condition) {
        if (displayConditions == null) displayConditions = new CopyOnWriteArrayList<>();
        displayConditions.add(condition);
        revaluateDisplay();
    }

    /**
     * Shown only while {@code toggle} is true; otherwise hidden when {@code hide} is set, else disabled.
     */
    public void addDisplayCondition(Property<Boolean> toggle, boolean hide) {
        Display unmet = hide ? Display.HIDDEN : Display.DISABLED;
        addDisplayCondition(() -> Boolean.TRUE.equals(toggle.get()) ? Display.SHOWN : unmet);
        toggle.addDependent(this);
    }

    /** Makes every write to this property re-evaluate the display of {@code dependent}. */
    public void addDependent(Property<?> dependent) {
        if (dependents == null) dependents = new CopyOnWriteArrayList<>();
        if (!dependents.contains(dependent)) dependents.add(dependent);
    }

    /** Recomputes the display from the conditions, telling the listeners when it changed. */
    public void revaluateDisplay() {
        Display next = Display.SHOWN;
        List<Supplier<Display>> conditions = displayConditions;
        if (conditions != null) {
            for (Supplier<Display> condition : conditions) {
                Display d = condition.get();
                if (d != null && d.ordinal() > next.ordinal()) next = d;
            }
        }
        if (next == display) return;
        Display now = next;
        display = now;
        List<Consumer<Display>> listeners = displayListeners;
        if (listeners != null) listeners.forEach(l -> l.accept(now));
        Consumer<Display> change = displayChange;
        if (change != null) change.accept(now);
    }

    public void addDisplayListener(Consumer<Display> listener) {
        if (displayListeners == null) displayListeners = new CopyOnWriteArrayList<>();
        displayListeners.add(listener);
    }

    public void removeDisplayListener(Consumer<Display> listener) {
        if (displayListeners != null) displayListeners.remove(listener);
    }

    @Nullable
    public Collection<Consumer<Display>> getDisplayListeners() {
        return displayListeners;
    }

    /** The single display-change slot; null clears it. */
    public void onDisplayChange(@Nullable Consumer<Display> listener) {
        this.displayChange = listener;
    }

    @SuppressWarnings("unchecked")
    public static <R> Property<R> recast(Property<?> property) {
        return (Property<R>) property;
    }

    /**
     * Takes the value of the property {@code with} (read from a file, a share code or another copy), converted to this
     * property's type.
     *
     * @throws IllegalArgumentException when the value can't be converted
     */
    @Override
    @SuppressWarnings("unchecked")
    public void overwrite(Node with, boolean preserveMissingOptions, boolean skipOverwritten, @Nullable Tree root) {
        if (type == Void.class || type == void.class) return;
        if (skipOverwritten && getMetadata("default") != null && !Objects.equals(get(), getMetadata("default"))) return;
        // a tree read from a file without a live tree to go by holds an object value as a subtree
        Object value = with instanceof Tree ? ConfigManager.toPlain((Tree) with) : ((Property<?>) with).get();
        if (value == null && type.isPrimitive()) return;
        if (value != null) value = ObjectSerializer.INSTANCE.deserialize(value, WrappingUtils.getWrapped(type));
        // a keybind read back has no action: the live one takes its inputs and stays in place
        T current = get();
        if (value instanceof OneConfigKeybind && current instanceof OneConfigKeybind) {
            ((OneConfigKeybind) current).mergeOverwrite((OneConfigKeybind) value);
            value = current;
        }
        setReferential((T) value);
    }

    /**
     * Puts back the default captured by {@link Config#captureDefaults}, if there is one. A live keybind takes the
     * default's inputs and stays in place, as in {@link #overwrite}, so the one registered stays the one in use.
     */
    @SuppressWarnings("unchecked")
    void reset() {
        Object def = getMetadata("default");
        if (def == null && !Boolean.TRUE.equals(getMetadata("defaultNull"))) return;
        T current = get();
        if (def instanceof OneConfigKeybind && current instanceof OneConfigKeybind) {
            ((OneConfigKeybind) current).mergeOverwrite((OneConfigKeybind) def);
            setReferential(current);
            return;
        }
        set((T) Config.copyDefault(type, def));
    }
}
