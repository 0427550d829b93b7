package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/**
 * A snapshot-backed counter that is bumped after edits, so anything reading [revision]
 * recomputes.
 */


private class SharedEdits {
    /**
     * Snapshot state, so any reader of revision is tracked and reruns after each bump.
     */
    private var count by mutableIntStateOf(0)
    fun bump() { count++ }
    val revision: Int get() = count
}
