package org.melmevik.design.ui.internal.themes

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The Reduce Transparency setting: when on, glass and translucent surfaces draw opaque.
 * Compose snapshot state, so composables reading it recompose on change.
 */
object ReduceTransparency {
    @JvmStatic
    var enabled: Boolean by mutableStateOf(false)
}
