package org.melmevik.oneconfig.api.platform.v1;

import org.jetbrains.annotations.Nullable;

/**
 * The game's screens as OneConfig sees them.
 */
public interface ScreenPlatform {
    /** The game's current screen, or null while none is open. */
    <T> @Nullable T current();
}
