// Stand-in for the game's monitor video mode (provided by the host in real life): size, colour bits and refresh
// rate, read from the options file's "WxH@R:B" form.
package com.mojang.blaze3d.platform;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VideoMode {
    private static final Pattern FORMAT = Pattern.compile("(\\d+)x(\\d+)(?:@(\\d+)(?::(\\d+))?)?");

    private final int width;
    private final int height;
    private final int redBits;
    private final int greenBits;
    private final int blueBits;
    private final int refreshRate;

    public VideoMode(int width, int height, int redBits, int greenBits, int blueBits, int refreshRate) {
        this.width = width;
        this.height = height;
        this.redBits = redBits;
        this.greenBits = greenBits;
        this.blueBits = blueBits;
        this.refreshRate = refreshRate;
    }

    /** The mode written as "WxH@R:B" (refresh rate, bits per colour), or empty when [mode] is not in that form. */
    public static Optional<VideoMode> read(String mode) {
        if (mode == null) return Optional.empty();
        Matcher m = FORMAT.matcher(mode.trim());
        if (!m.matches()) return Optional.empty();
        int refresh = m.group(3) == null ? 60 : Integer.parseInt(m.group(3));
        int bits = m.group(4) == null ? 24 : Integer.parseInt(m.group(4));
        return Optional.of(new VideoMode(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), bits / 3, bits / 3, bits / 3, refresh));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRedBits() {
        return redBits;
    }

    public int getGreenBits() {
        return greenBits;
    }

    public int getBlueBits() {
        return blueBits;
    }

    public int getRefreshRate() {
        return refreshRate;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VideoMode v && v.width == width && v.height == height && v.redBits == redBits
                && v.greenBits == greenBits && v.blueBits == blueBits && v.refreshRate == refreshRate;
    }

    @Override
    public int hashCode() {
        return ((width * 31 + height) * 31 + refreshRate) * 31 + redBits + greenBits + blueBits;
    }

    @Override
    public String toString() {
        return width + "x" + height + "@" + refreshRate + ":" + (redBits + greenBits + blueBits);
    }
}
