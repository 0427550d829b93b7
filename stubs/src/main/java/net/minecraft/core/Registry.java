// Stand-in for the game's registry (provided by the host in real life): the registered values in order, each under
// its id.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public final class Registry<T> implements Iterable<T> {
    private final Map<T, Identifier> keys = new LinkedHashMap<>();

    /** Stand-in only: registers [value] under minecraft:[path] (the game registers its own values at start). */
    public T register(String path, T value) {
        keys.put(value, Identifier.fromNamespaceAndPath("minecraft", path));
        return value;
    }

    public Identifier getKey(T value) {
        return keys.get(value);
    }

    @Override
    public Iterator<T> iterator() {
        return keys.keySet().iterator();
    }
}
