package org.melmevik.design.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/**
 * Observable hover state for a tooltip's children.
 */
private class TooltipChildren {
    /**
     * An Int rather than a flag, so several children can add to it.
     */
    var hovered by mutableIntStateOf(0)
}
