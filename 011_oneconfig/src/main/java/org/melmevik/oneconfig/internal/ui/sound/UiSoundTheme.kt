/*
 * Picks the UI sound style. A config value can force one, and otherwise the style follows whether
 * the UI theme is Minecraft-styled.
 */
package org.melmevik.oneconfig.internal.ui.sound

import org.melmevik.design.ui.internal.themes.UITheme
import org.melmevik.oneconfig.internal.ThemeConfig
import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry

enum class UiSoundTheme {
    MODERN,
    MINECRAFT;

    companion object {
        fun current(): UiSoundTheme = resolve(ThemeRegistry.activeTheme)

        // 1 and 2 force a sound theme; any other value follows the UI theme.
        fun resolve(theme: UITheme?): UiSoundTheme = when (ThemeConfig.soundTheme) {
            1 -> MODERN
            2 -> MINECRAFT
            else -> of(theme)
        }

        /**
         * A null theme falls back to MODERN, and so does any theme that isn't Minecraft-styled.
         */
        fun of(theme: UITheme?): UiSoundTheme = when {
            theme == null -> MODERN
            theme.isMinecraftStyle -> MINECRAFT
            else -> MODERN
        }
    }
}
