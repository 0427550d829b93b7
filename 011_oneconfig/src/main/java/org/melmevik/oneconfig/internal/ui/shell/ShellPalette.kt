/*
 * Holds the command palette's open flag as Compose state, so readers recompose whenever show, hide
 * or toggle change it.
 */
package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Command-palette visibility. */
internal class ShellPalette {
    var open by mutableStateOf(false)
        private set

    fun show() {
        open = true
    }

    fun hide() {
        open = false
    }

    /**
     * Flips the current value, so two calls in a row leave the palette as it was.
     */
    fun toggle() {
        open = !open
    }
}
