/*
 * Converts video-mode strings between a legacy WIDTHxHEIGHT@RATE:BITS form and a JSON object
 * holding width, height, three per-channel bit counts and a refresh rate. toJson is the central
 * step: isLegacy compares a string with its toJson result, and toSize passes every input through
 * toJson before scanning fields, so either form can be measured. toLegacy goes the other way and
 * sums the three channel bit fields back into one total.
 */
package org.melmevik.oneconfig.internal.utils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LegacyVideoModeFormat {

    public static final String OPTION_PREFIX = "fullscreenResolution:";

    /**
     * Rate and bits are both optional, but bits can only follow a rate.
     */
    private static final Pattern LEGACY = Pattern.compile("(\\d+)x(\\d+)(?:@(\\d+)(?::(\\d+))?)?");
    private static final Pattern JSON_BITS = Pattern.compile("\"(?:red|green|blue)_bits\"\\s*:\\s*(\\d+)");
    private static final Pattern JSON_FIELD = Pattern.compile("\"(width|height|refresh_rate)\"\\s*:\\s*(\\d+(?:\\.\\d+)?)");

    private LegacyVideoModeFormat() {
    }

    public static boolean isLegacy(String mode) {
        // A string counts as legacy exactly when toJson changes it; JSON, unmatched or unparsable
        // input comes back unchanged and so is not legacy.
        return mode != null && !toJson(mode).equals(mode);
    }

    /** Translate a legacy {@code WIDTHxHEIGHT@RATE:BITS} video-mode string to the JSON form. */
    public static String toJson(String mode) {
        if (mode == null) return null;
        Matcher m = LEGACY.matcher(mode.trim());
        // Anything not in the legacy shape, including JSON, is returned as is.
        if (!m.matches()) return mode;
        try {
            // A missing rate defaults to 60 and missing bits to 24; the total is split evenly with
            // integer division, so 1920x1080@144:24 gives 8 bits per channel and refresh_rate
            // 144.0, while 32 bits gives 10.
            int rate = m.group(3) == null ? 60 : Integer.parseInt(m.group(3));
            int channelBits = (m.group(4) == null ? 24 : Integer.parseInt(m.group(4))) / 3;
            return String.format(
                Locale.ROOT,
                "{\"width\":%d,\"height\":%d,\"red_bits\":%d,\"green_bits\":%d,\"blue_bits\":%d,\"refresh_rate\":%d.0}",
                Integer.parseInt(m.group(1)),
                Integer.parseInt(m.group(2)),
                channelBits, channelBits, channelBits,
                rate
            );
        } catch (NumberFormatException ignored) {
            // Digit runs too large for an int land here and leave the string unchanged.
            return mode;
        }
    }

    /** Translate a JSON video mode back to the legacy {@code WIDTHxHEIGHT@RATE:BITS} string form. */
    public static String toLegacy(String mode) {
        if (mode == null || LEGACY.matcher(mode.trim()).matches()) return mode;
        int[] size = toSize(mode);
        if (size == null) return mode;
        int bits = 0;
        int channels = 0;
        Matcher m = JSON_BITS.matcher(mode);
        while (m.find()) {
            bits += Integer.parseInt(m.group(1));
            channels++;
        }
        // The summed bits are used only when exactly three bit fields were found; otherwise 24 is
        // written. For example width 1920, height 1080, three 8-bit channels and refresh_rate
        // 59.94 give 1920x1080@60:24.
        return size[0] + "x" + size[1] + "@" + size[2] + ":" + (channels == 3 ? bits : 24);
    }

    /** @return width, height, and rounded refresh rate, or {@code null} for an invalid mode. */
    public static int[] toSize(String mode) {
        if (mode == null) return null;
        int[] size = new int[3];
        int found = 0;
        Matcher m = JSON_FIELD.matcher(toJson(mode));
        while (m.find()) {
            // Fractional rates are rounded, so 59.94 becomes 60; a repeated field keeps its last
            // value.
            int value = (int) Math.round(Double.parseDouble(m.group(2)));
            switch (m.group(1)) {
                case "width" -> { size[0] = value; found |= 1; }
                case "height" -> { size[1] = value; found |= 2; }
                default -> { size[2] = value; found |= 4; }
            }
        }
        // The mask reaches 7 only when all three fields were seen; width and height must also be
        // positive, but a rate of zero is accepted.
        return found == 7 && size[0] > 0 && size[1] > 0 ? size : null;
    }
}
