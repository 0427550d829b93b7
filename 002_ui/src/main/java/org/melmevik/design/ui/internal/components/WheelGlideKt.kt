@file:JvmName("WheelGlideKt")

package org.melmevik.design.ui.internal.components

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEvent
import org.melmevik.compose.host.WheelInput
import org.melmevik.compose.host.getWheelInput
import androidx.compose.ui.node.ModifierNodeElement

/**
 * The sum of this [PointerEvent]'s scroll deltas in dp, scaled by the event's [WheelInput] kind.
 */
fun PointerEvent.wheelScrollDp(): Offset = changes
    .fold(Offset.Zero) { acc, change -> acc + change.scrollDelta }
    .times(
        when (getWheelInput(this)) {
            // Direct deltas are already dp and stay unscaled; other non-precise kinds count as
            // notches, so a delta of 1 becomes 96 dp.
            WheelInput.Direct -> 1f
            // A precise delta of 0.5 gives 5 dp, or 48 dp on Windows where PRECISE_DP equals
            // NOTCH_DP.
            WheelInput.Precise -> WheelGlide.PRECISE_DP
            else -> WheelGlide.NOTCH_DP
        },
    )

/**
 * Applies wheel scrolling to [state] along the [orientation] axis.
 */
fun Modifier.wheelScroll(
    state: ScrollableState,
    orientation: Orientation = Orientation.Vertical,
    contain: () -> Boolean = { false },
): Modifier = this then WheelScrollElement(state = state, orientation = orientation, contain = contain)

// The viewport size in dp, or [WheelGlide.UNKNOWN_VIEWPORT_DP] when it isn't known yet.
internal fun capOf(viewportDp: Float): Float = if (viewportDp > 0f) viewportDp else WheelGlide.UNKNOWN_VIEWPORT_DP

/**
 * Data class equality decides whether Compose calls update; a new contain lambda each
 * recomposition counts as a change.
 */
private data class WheelScrollElement(
    val state: ScrollableState,
    val orientation: Orientation,
    val contain: () -> Boolean,
) : ModifierNodeElement<WheelScrollNode>() {
    override fun create(): WheelScrollNode = WheelScrollNode(state, orientation, contain)
    /**
     * The existing node is updated in place rather than recreated.
     */
    override fun update(node: WheelScrollNode) = node.update(state, orientation, contain)
}
