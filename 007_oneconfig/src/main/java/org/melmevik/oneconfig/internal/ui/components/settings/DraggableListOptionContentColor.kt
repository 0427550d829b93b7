package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

/**
 * Color lambda for a draggable-list row. Defers the content color State read
 * until the color is requested.
 */
private class DraggableListOptionContentColor(
    private val contentColor: State<Color>,
) : () -> Color {

    override fun invoke(): Color = contentColor.value
}
