package org.melmevik.oneconfig.internal.ui.sound

import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry
import org.melmevik.oneconfig.internal.ui.themes.UITheme

/**
 * Selects which set of UI sound assets is used.
 *
 * Pass explicitly to [UiSoundService.play] or [UiSoundService.startAmbience] to override
 * the selection based on the active UI theme.
 */
enum class UiSoundTheme {
    /** Default sounds. */
    MODERN,

    /** Minecraft-flavored sounds. */
    MINECRAFT;

    companion object {
        /**
         * Returns the theme that matches the currently active [UITheme].
         */
        fun current(): UiSoundTheme {
            // The registry is read on every call, so a theme switch applies to the next sound.
            return of(ThemeRegistry.activeTheme)
        }

        /**
         * Returns the sound theme for the given [UITheme].
         *
         * Determined by whether the theme's [UITheme.previewImage] path starts with
         * "minecraft-". If [theme] is null, defaults to [MODERN].
         */
        fun of(theme: UITheme?): UiSoundTheme {
            if (theme == null) return MODERN
            return when {
                // The match is case-sensitive and prefix-only, so "minecraft-dark.png" gives
                // MINECRAFT while "Minecraft-dark.png" or "dark-minecraft.png" give MODERN.
                theme.previewImage.startsWith("minecraft-") -> MINECRAFT
                else -> MODERN
            }
        }
    }
}
