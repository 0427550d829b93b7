package org.melmevik.oneconfig.api.platform.v1;

import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OneConfig's view of the game it runs in: each side is a service the game-facing code provides (found with
 * {@link ServiceLoader}); a missing one throws {@link java.util.NoSuchElementException}.
 */
public final class Platform {
    private static final Logger LOGGER = LoggerFactory.getLogger("OneConfig/Platform");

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

    /** The game's translations. */
    public static I18nPlatform i18n() {
        return I18nHolder.I18N;
    }

    /** The first provider of service [type] (logged), or {@link java.util.NoSuchElementException} when there is none. */
    public static <T> T load(Class<T> type) {
        T service = ServiceLoader.load(type, type.getClassLoader()).findFirst().orElseThrow();
        LOGGER.info("Platform service {} found: {}", type.getSimpleName(), service.getClass().getName());
        return service;
    }

    private static final class Holder {
        static final CompatibilityPlatform COMPATIBILITY = load(CompatibilityPlatform.class);
    }

    private static final class ScreenHolder {
        static final ScreenPlatform SCREEN = load(ScreenPlatform.class);
    }

    private static final class I18nHolder {
        static final I18nPlatform I18N = load(I18nPlatform.class);
    }
}
