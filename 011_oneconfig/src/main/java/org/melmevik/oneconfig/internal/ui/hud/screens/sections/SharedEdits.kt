package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/** Bumped after each live batch write so the compositions reading the selection's values redraw. */
internal class SharedEdits {
    private var count by mutableIntStateOf(0)

    /**
     * Reading count subscribes the caller to its state, so bump() triggers a redraw.
     */
    fun observe() {
        count
    }

    fun bump() {
        count++
    }
}
