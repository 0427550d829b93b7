package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier

/** The current [WheelRouter], or `null` when none is provided. */
val LocalWheelRouter = staticCompositionLocalOf<WheelRouter?> { null }

/**
 * Wheel scrolling of [state] along [orientation] for a scrollable container, with [contain]
 * handed to the scroll node.
 */
fun Modifier.wheelScroll(
    state: ScrollableState,
    orientation: Orientation = Orientation.Vertical,
    contain: () -> Boolean = { false },
): Modifier = this then WheelScrollElement(state, orientation, contain)
