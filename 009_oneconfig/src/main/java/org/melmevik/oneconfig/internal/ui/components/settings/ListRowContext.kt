package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

/**
 * Hover/focus facts of a list row.
 */
class ListRowContext(
    private val color: State<Color>,
    /** The row's own hover/focus interaction source. */
    val fieldInteraction: MutableInteractionSource,
    /** Whether any part of the row is hovered or focused. */
    val focused: Boolean,
) {
    /** The row's content color. */
    val contentColor: Color get() = color.value
}
