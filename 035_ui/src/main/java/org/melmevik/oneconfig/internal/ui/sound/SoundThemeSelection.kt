package org.melmevik.oneconfig.internal.ui.sound

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/**
 * The sound theme picked in the theme settings (themes.json's soundTheme): 0 follows the UI theme,
 * 1 is OneConfig's sounds, 2 the game's.
 */
object SoundThemeSelection {
    var value: Int by mutableIntStateOf(0)
}
