// Stand-in for the game's tag compound (provided by the host in real life): named string values, as the options
// file is read into before it is applied.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, String> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    /** The value of [key], or [fallback] when there is none. */
    public String getStringOr(String key, String fallback) {
        return values.getOrDefault(key, fallback);
    }
}
