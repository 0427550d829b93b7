package org.melmevik.oneconfig.api.platform.v1;

import net.kyori.adventure.text.Component;
import org.jetbrains.annotations.Nullable;

/**
 * The game's settings and the helpers that differ between game versions.
 */
public interface CompatibilityPlatform {
    /** The game's options. */
    Options options();

    /** The game's names of keys and mouse buttons. */
    Keys keys();

    /**
     * [value] as OneConfig's text types see it: a game text component becomes an Adventure {@link Component}; any
     * other value is returned as it is.
     */
    @Nullable Object wrapPlatformComponent(Object value);

    /** The plain text of [component], translatable parts in the player's language. */
    String resolveComponent(Component component);

    /** The game's options OneConfig reads. */
    interface Options {
        /** The GUI scale: how many window pixels one GUI pixel takes. */
        float getGuiScale();
    }
}
