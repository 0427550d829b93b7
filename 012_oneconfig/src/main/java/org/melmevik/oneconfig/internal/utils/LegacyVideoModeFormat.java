package org.melmevik.oneconfig.internal.utils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Recognizes the legacy {@code NNNxNNN[@HHH[:BBB]]} mode string and offers conversion to GLFW's JSON
 * mode format.
 */
public final class LegacyVideoModeFormat {

    public static final String OPTION_PREFIX = "fullscreenResolution:";

    private static final Pattern LEGACY = Pattern.compile("(\\d+)x(\\d+)(?:@(\\d+)(?::(\\d+))?)?");
    private static final Pattern JSON_FIELD = Pattern.compile("\"(width|height|refresh_rate)\"\\s*:\\s*(\\d+(?:\\.\\d+)?)");

    private LegacyVideoModeFormat() {
    }

    public static boolean isLegacy(String mode) {
        // A string counts as legacy only if conversion changes it, so a match whose numbers
        // overflow int returns false.
        return mode != null && !toJson(mode).equals(mode);
    }

    /** Strings that are not in the legacy format, or whose numbers don't parse, return unchanged. */
    public static String toJson(String mode) {
        if (mode == null) return null;
        Matcher m = LEGACY.matcher(mode.trim());
        if (!m.matches()) return mode;
        try {
            // Omitted parts default to 60 Hz and 24 bits per pixel.
            int rate = m.group(3) == null ? 60 : Integer.parseInt(m.group(3));
            int bpp = m.group(4) == null ? 24 : Integer.parseInt(m.group(4));
            // Bits per pixel are split evenly with integer division. For example, 24 gives 8 per
            // channel and 32 gives 10.
            int channelBits = bpp / 3;
            // Locale.ROOT keeps ASCII digits and the ".0" suffix whatever the default locale is.
            return String.format(Locale.ROOT,
                    "{\"width\":%d,\"height\":%d,\"red_bits\":%d,\"green_bits\":%d,\"blue_bits\":%d,\"refresh_rate\":%d.0}",
                    Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), channelBits, channelBits, channelBits, rate);
        } catch (NumberFormatException ignored) {
            return mode;
        }
    }

    /** width, height and refresh rate of a legacy or JSON mode string, or null if a field is missing or the size isn't positive. */
    public static int[] toSize(String mode) {
        if (mode == null) return null;
        int[] size = new int[3];
        int found = 0;
        Matcher m = JSON_FIELD.matcher(toJson(mode));
        while (m.find()) {
            // Fractional rates are rounded, so 59.94 becomes 60.
            int value = (int) Math.round(Double.parseDouble(m.group(2)));
            switch (m.group(1)) {
                case "width" -> { size[0] = value; found |= 1; }
                case "height" -> { size[1] = value; found |= 2; }
                // The pattern admits only three names, so this branch is always refresh_rate.
                default -> { size[2] = value; found |= 4; }
            }
        }
        // The bits 1, 2 and 4 add up to 7 only when all three fields were seen. A repeated field
        // keeps its last value.
        return found == 7 && size[0] > 0 && size[1] > 0 ? size : null;
    }
}
