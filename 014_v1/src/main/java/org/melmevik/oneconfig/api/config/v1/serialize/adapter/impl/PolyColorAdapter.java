/*
 * Converts colours to and from the plain form the serializer stores. The output class is Object
 * because deserialize accepts a map, a list, a number or text. Each of these shapes passes its
 * colour value through argb, which accepts numbers or text.
 */
package org.melmevik.oneconfig.api.config.v1.serialize.adapter.impl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.melmevik.compose.render.PolyColor;
import org.melmevik.oneconfig.api.config.v1.serialize.adapter.Adapter;

/**
 * Saves a {@link PolyColor} as a map: "argb" (packed, signed int), and "chroma"/"chromaSpeed" and
 * "gradient" (the gradient's second ARGB) where they are set. Reads the map back, and also a list
 * [argb, chroma, chromaSpeed], a number (argb) or a text ("#RRGGBB", "#AARRGGBB" or a number).
 */
public class PolyColorAdapter implements Adapter<PolyColor, Object> {
    @Override
    public Object serialize(PolyColor value) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("argb", value.getRawArgb());
        // The chroma keys are written only when chroma is on, so a plain colour saves as just
        // {argb}. On reading, a missing "chroma" counts as false and a missing "chromaSpeed" as 1.
        if (value.getChroma()) {
            out.put("chroma", true);
            out.put("chromaSpeed", value.getChromaSpeed());
        }
        if (value.getGradientEnabled()) out.put("gradient", value.getGradientArgb());
        return out;
    }

    @Override
    public PolyColor deserialize(Object value) {
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            PolyColor color = new PolyColor(argb(map.get("argb")), Boolean.TRUE.equals(map.get("chroma")),
                    map.get("chromaSpeed") instanceof Number ? ((Number) map.get("chromaSpeed")).floatValue() : 1f);
            // Any non-null "gradient" value turns the gradient on. When it is absent, the gradient
            // setters are not called.
            if (map.get("gradient") != null) {
                color.setGradientEnabled(true);
                color.setGradientArgb(argb(map.get("gradient")));
            }
            return color;
        }
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            if (list.isEmpty()) throw new IllegalArgumentException("Not a PolyColor: []");
            // In list form, [argb] alone gives chroma off at speed 1, and [argb, true, 2.5] gives
            // chroma at speed 2.5. A second item that is not Boolean TRUE counts as false.
            return new PolyColor(argb(list.get(0)), list.size() > 1 && Boolean.TRUE.equals(list.get(1)),
                    list.size() > 2 && list.get(2) instanceof Number ? ((Number) list.get(2)).floatValue() : 1f);
        }
        // Anything else is read as a single argb value, so a Boolean reaches argb and throws
        // there.
        return new PolyColor(argb(value));
    }

    private static int argb(Object value) {
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof String) {
            String text = ((String) value).trim();
            if (text.startsWith("#")) return PolyColor.hex(text).getRawArgb();
            try {
                // The text is parsed as a long and then narrowed, so an unsigned value such as
                // "4294967295" still becomes -1, which is 0xFFFFFFFF.
                return (int) Long.parseLong(text);
            } catch (NumberFormatException e) {
                // Text that is not a decimal number, such as "FF0000" without a leading #, is
                // passed to PolyColor.hex unchanged.
                return PolyColor.hex(text).getRawArgb();
            }
        }
        throw new IllegalArgumentException("Not a PolyColor: " + value);
    }

    @Override
    public Class<PolyColor> getTargetClass() {
        return PolyColor.class;
    }

    @Override
    public Class<Object> getOutputClass() {
        return Object.class;
    }
}
