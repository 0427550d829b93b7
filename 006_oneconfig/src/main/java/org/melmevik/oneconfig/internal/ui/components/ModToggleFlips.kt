package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/** How many mods the player switched on or off from their card this session. */
object ModToggleFlips {
    var count by mutableIntStateOf(0)
}
