package org.melmevik.oneconfig.api.platform.v1;

import java.util.ServiceLoader;

/**
 * OneConfig's view of the game it runs in: each side is a service the game-facing code provides (found with
 * {@link ServiceLoader}); a missing one throws {@link java.util.NoSuchElementException}.
 */
public final class Platform {
    private Platform() {
    }

    /** The game's settings and the helpers that differ between game versions. */
    public static CompatibilityPlatform compatibility() {
        return Holder.COMPATIBILITY;
    }

    /** The game's screens. */
    public static ScreenPlatform screen() {
        return ScreenHolder.SCREEN;
    }

    private static final class Holder {
        static final CompatibilityPlatform COMPATIBILITY =
                ServiceLoader.load(CompatibilityPlatform.class, CompatibilityPlatform.class.getClassLoader()).findFirst().orElseThrow();
    }

    private static final class ScreenHolder {
        static final ScreenPlatform SCREEN =
                ServiceLoader.load(ScreenPlatform.class, ScreenPlatform.class.getClassLoader()).findFirst().orElseThrow();
    }
}
