/*
 * Converts keybinds to maps and back for the serializer. serialize writes each code as decimal
 * text through inputs. deserialize parses the codes through codes, which accepts numbers or text
 * and turns a missing list into an empty array. The modifier mask is stored as a plain number.
 */
package org.melmevik.oneconfig.api.config.v1.serialize.adapter.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.melmevik.oneconfig.api.config.v1.serialize.adapter.Adapter;
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind;

/**
 * Saves a {@link OneConfigKeybind} as a map: "keyCodes" and "mouseBtns" (lists of input codes as text) and "mods"
 * (the modifier mask). A keybind read back does nothing until its owner gives it an action (see
 * {@link OneConfigKeybind#copyWith}).
 */
@SuppressWarnings("rawtypes")
public class OneConfigKeybindAdapter implements Adapter<OneConfigKeybind, Map> {
    @Override
    public Map serialize(OneConfigKeybind value) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("keyCodes", inputs(value.getKeyCodes()));
        out.put("mouseBtns", inputs(value.getMouseBtns()));
        out.put("mods", value.getMods());
        return out;
    }

    @Override
    public OneConfigKeybind deserialize(Map value) {
        // A missing or non-numeric "mods" reads as 0, meaning no modifiers. The last two
        // constructor arguments are 0L and an action that returns false for every press.
        Object mods = value.get("mods");
        return new OneConfigKeybind(codes(value.get("keyCodes")), codes(value.get("mouseBtns")),
                mods instanceof Number ? ((Number) mods).intValue() : 0, 0L, pressed -> false);
    }

    private static List<String> inputs(int[] codes) {
        List<String> out = new ArrayList<>();
        // A null array gives an empty list, so a keybind with no mouse buttons saves "mouseBtns"
        // as [].
        if (codes != null) for (int code : codes) out.add(Integer.toString(code));
        return out;
    }

    /**
     * Number items are taken as they are and text is trimmed before parsing, so both [65] and ["
     * 65 "] read as {65}. Null gives an empty array, and anything that is not a list throws.
     */
    private static int[] codes(Object inputs) {
        if (inputs == null) return new int[0];
        if (!(inputs instanceof List)) throw new IllegalArgumentException("Not a list of inputs: " + inputs);
        List<?> list = (List<?>) inputs;
        int[] out = new int[list.size()];
        for (int i = 0; i < out.length; i++) {
            Object input = list.get(i);
            try {
                out[i] = input instanceof Number ? ((Number) input).intValue() : Integer.parseInt(String.valueOf(input).trim());
            } catch (NumberFormatException e) {
                // Rethrown as IllegalArgumentException, the exception the serializer's deserialize
                // declares for input it cannot read.
                throw new IllegalArgumentException("Unknown input " + input, e);
            }
        }
        return out;
    }

    @Override
    public Class<OneConfigKeybind> getTargetClass() {
        return OneConfigKeybind.class;
    }

    @Override
    public Class<Map> getOutputClass() {
        return Map.class;
    }
}
