package org.melmevik.oneconfig.api.platform.v1;

/**
 * The game's settings and the helpers that differ between game versions.
 */
public interface CompatibilityPlatform {
    /** The game's options. */
    Options options();

    /** The game's options OneConfig reads. */
    interface Options {
        /** The GUI scale: how many window pixels one GUI pixel takes. */
        float getGuiScale();
    }
}
