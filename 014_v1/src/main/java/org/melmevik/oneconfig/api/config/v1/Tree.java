package org.melmevik.oneconfig.api.config.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * A node holding other nodes by id, in insertion order: a whole config, or a group/submenu inside one.
 */
public class Tree extends Node {
    private static final Logger LOGGER = LogManager.getLogger("OneConfig/Config");

    private final Map<String, Node> map = Collections.synchronizedMap(new LinkedHashMap<>());

    /**
     * @param items initial children, keyed by id; may be null
     */
    public Tree(@Nullable String id, @Nullable Object title, @Nullable String description, @Nullable Map<String, Node> items) {
        super(id, title, description);
        if (items != null) map.putAll(items);
    }

    public static Tree tree() {
        return tree(null);
    }

    public static Tree tree(@Nullable String id) {
        return new Tree(id, null, null, null);
    }

    /** The children, keyed by id, in insertion order. */
    public Map<String, Node> getMap() {
        return map;
    }

    /**
     * One id is a direct child; several ids are a path through nested trees. Null when nothing is there.
     */
    @Nullable
    public Node get(String... path) {
        Node node = this;
        for (String id : path) {
            if (!(node instanceof Tree)) return null;
            node = ((Tree) node).map.get(id);
        }
        return node == this ? null : node;
    }

    /** The property at {@code path} (see {@link #get}), or null when there is none or it is a tree. */
    @Nullable
    public Property<?> getProp(String... path) {
        Node node = get(path);
        return node instanceof Property ? (Property<?>) node : null;
    }

    /** Adds {@code node} under its id, replacing a node with the same id. */
    public void put(Node node) {
        map.put(node.getID(), node);
    }

    /** Runs {@code action} on every direct child; callers recurse into nested trees themselves. */
    public void onAll(BiConsumer<String, Node> action) {
        Map<String, Node> copy;
        synchronized (map) {
            copy = new LinkedHashMap<>(map);
        }
        copy.forEach(action);
    }

    @Override
    public void overwrite(Node with, boolean preserveMissingOptions, boolean skipOverwritten, @Nullable Tree root) {
        if (!(with instanceof Tree)) throw new IllegalArgumentException("Cannot overwrite tree " + ID + " with " + with);
        Tree other = (Tree) with;
        Tree top = root == null ? this : root;
        onAll((id, node) -> {
            Node source = other.map.get(id);
            if (source != null) {
                try {
                    node.overwrite(source, preserveMissingOptions, skipOverwritten, top);
                } catch (RuntimeException e) {
                    // one value that doesn't fit leaves that option as it is, not the rest
                    LOGGER.warn("Could not take the value of {} in {}: {}", id, ID, e.toString());
                }
            } else if (!preserveMissingOptions) {
                resetToDefault(node);
            }
        });
    }

    private static void resetToDefault(Node node) {
        if (node instanceof Tree) {
            ((Tree) node).onAll((id, child) -> resetToDefault(child));
        } else if (node instanceof Property) {
            ((Property<?>) node).reset();
        }
    }
}
