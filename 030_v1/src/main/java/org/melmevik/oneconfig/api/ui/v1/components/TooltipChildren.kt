package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/**
 * Hover state for a tooltip's children, backed by snapshot state so that reading [hovered]
 * inside a composition triggers recomposition when it changes.
 */
internal class TooltipChildren {
    /**
     * Starts at 0. mutableIntStateOf avoids the boxing that mutableStateOf<Int> would add.
     */
    var hovered: Int by mutableIntStateOf(0)
}
