package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.setValue

/**
 * Tracks every nav control's vertical center so the viewport can report how many controls
 * are hidden below.
 */
internal class NavOverflow {
    /**
     * Nothing here removes entries, so a stale key keeps counting toward hidden().
     */
    val centers = mutableStateMapOf<Any, Float>()
    /**
     * Until this is set, every control with a positive center counts as hidden.
     */
    var viewportBottom by mutableFloatStateOf(0f)

    /** Number of controls whose vertical center is below the viewport's bottom edge (i.e. cut off). */
    fun hidden(): Int = centers.values.count { it > viewportBottom }
}
