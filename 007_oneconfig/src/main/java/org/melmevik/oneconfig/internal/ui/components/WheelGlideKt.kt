@file:JvmName("WheelGlideKt")

package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEvent
import org.melmevik.compose.host.WheelInput
import org.melmevik.compose.host.wheelInput

/**
 * The summed wheel delta of this event, in dp.
 *
 * [WheelInput.Direct] is taken as is, [WheelInput.Precise] is scaled by
 * [WheelGlide.PRECISE_DP], and anything else by one notch.
 */
internal fun PointerEvent.wheelScrollDp(): Offset {
    // Deltas from every change in the event are added, so one event scrolls once by their total.
    val sum = changes.fold(Offset.Zero) { acc, change -> acc + change.scrollDelta }
    // Direct input is already in dp. Any other kind is scaled as notches.
    val perUnit = when (wheelInput) {
        WheelInput.Direct -> 1f
        WheelInput.Precise -> WheelGlide.PRECISE_DP
        else -> WheelGlide.NOTCH_DP
    }
    // For example, a delta of 1 notch gives 96dp, and a precise delta of 0.5 off Windows gives
    // 5dp.
    return sum * perUnit
}

/**
 * Scrolls [state] along [orientation] from mouse-wheel input; the handling
 * itself lives in [WheelScrollElement].
 */
public fun Modifier.wheelScroll(
    state: ScrollableState,
    orientation: Orientation = Orientation.Vertical,
    contain: () -> Boolean = { false },
): Modifier = this then WheelScrollElement(state, orientation, contain)

/** Last-resort cap viewport for a list that reports none. */
internal fun capOf(viewportDp: Float): Float = if (viewportDp > 0f) viewportDp else WheelGlide.UNKNOWN_VIEWPORT_DP
