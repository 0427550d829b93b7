package org.melmevik.oneconfig.api.config.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/**
 * A node of a config: a {@link Tree} of nodes or a {@link Property} holding one value. Besides its id, title and
 * description a node carries free-form metadata (visualizer, category, bounds, ...) read by the UI.
 * <p>
 * Nodes are identity keys: equals and hashCode are those of Object.
 */
public abstract class Node {
    protected String ID;
    @Nullable
    private Object title;
    @Nullable
    private String description;
    /** Created on the first addMetadata, so a node without metadata reports null. */
    @Nullable
    private Map<String, Object> metadata;

    protected Node(@Nullable String id, @Nullable Object title, @Nullable String description) {
        this.ID = id;
        this.title = title;
        this.description = description;
    }

    public String getID() {
        return ID;
    }

    public void setID(String id) {
        this.ID = id;
    }

    /** The title: a String or a translatable text object; its toString() is shown. */
    @Nullable
    public Object getTitle() {
        return title;
    }

    public void replaceTitle(@Nullable Object title) {
        this.title = title;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    /** The metadata under {@code key}, cast to what the caller expects, or null. */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T getMetadata(String key) {
        Map<String, Object> metadata = this.metadata;
        return metadata == null ? null : (T) metadata.get(key);
    }

    /** All metadata of this node, or null when it has none. */
    @Nullable
    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public synchronized void addMetadata(String key, @Nullable Object value) {
        if (metadata == null) metadata = new LinkedHashMap<>();
        metadata.put(key, value);
    }

    public synchronized void addMetadata(@Nullable Map<String, ?> all) {
        if (all == null || all.isEmpty()) return;
        if (metadata == null) metadata = new LinkedHashMap<>();
        metadata.putAll(all);
    }

    public synchronized void removeMetadata(String key) {
        if (metadata != null) metadata.remove(key);
    }

    /** Reads the metadata under {@code key} and removes it. */
    @Nullable
    public synchronized <T> T consumeMetadata(String key) {
        T value = getMetadata(key);
        removeMetadata(key);
        return value;
    }

    /** The metadata under {@code key}, first storing {@code init}'s value when there is none. */
    public synchronized <T> T getOrPutMetadata(String key, Supplier<T> init) {
        T value = getMetadata(key);
        if (value == null) {
            value = init.get();
            addMetadata(key, value);
        }
        return value;
    }

    /**
     * Copies the values of {@code with} into this node: this is how a tree read from a file (or another copy) is
     * applied to the live tree.
     *
     * @param preserveMissingOptions keep the values of options that {@code with} does not hold (else they are reset to
     *                               their captured defaults)
     * @param skipOverwritten        leave alone properties whose value no longer equals their captured default
     * @param root                   the tree the overwrite started from, handed down to nested nodes; null at the top
     */
    public abstract void overwrite(Node with, boolean preserveMissingOptions, boolean skipOverwritten, @Nullable Tree root);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + ID + ")";
    }
}
