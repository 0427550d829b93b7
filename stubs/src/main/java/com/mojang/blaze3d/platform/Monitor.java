// Stand-in for the game's monitor (provided by the host in real life): the video modes it offers, and the one a
// fullscreen window uses.
package com.mojang.blaze3d.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class Monitor {
    private final List<VideoMode> videoModes;
    private final VideoMode currentMode;

    public Monitor(List<VideoMode> videoModes, VideoMode currentMode) {
        this.videoModes = new ArrayList<>(videoModes);
        this.currentMode = currentMode;
    }

    /** The mode [expectedMode] names when the monitor offers it, else the monitor's current mode. */
    public VideoMode getPreferredVidMode(Optional<VideoMode> expectedMode) {
        if (expectedMode.isPresent() && videoModes.contains(expectedMode.get())) return expectedMode.get();
        return currentMode;
    }

    /** The index of [mode] in the offered modes, or -1. */
    public int getVideoModeIndex(VideoMode mode) {
        return videoModes.indexOf(mode);
    }
}
