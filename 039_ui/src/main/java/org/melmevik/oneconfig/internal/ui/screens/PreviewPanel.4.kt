/*
 * Supports a draggable, resizable preview panel in Compose. Small extensions read and set boolean
 * flags, and geometry helpers place the panel's tab from the area size, panel and tab sizes, the
 * shown offset and a collapse fraction. The pointer modifiers wait for the first press of each
 * gesture and then pass the rest of it to PreviewPanelState, sharing a coordinates array, snap
 * distance and limits state with it.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import kotlin.ranges.ClosedFloatingPointRange

internal fun MutableState<Boolean>.isGrabbed(): Boolean = value

internal fun MutableState<Boolean>.setGrabbed(value: Boolean) {
    this.value = value
}

// Keeps the target between the negated limits and zero on both axes.
internal fun PreviewPanelState.clampedTarget(limits: State<Offset>): Offset = limits.value.let { panelLimit ->
    Offset(target.x.coerceIn(-panelLimit.x, 0f), target.y.coerceIn(-panelLimit.y, 0f))
}

/**
 * The panel height is grown by the tab height and the limits are negated before both go to
 * hideOffset, so the away offset covers the tab as well.
 */
internal fun awayOffset(
    shown: MutableState<Offset>,
    panelPx: Size,
    tabPx: Size,
    hiddenGap: Float,
    limits: State<Offset>,
): Offset = hideOffset(shown.value, -limits.value, Offset(panelPx.width, panelPx.height + tabPx.height), hiddenGap)

private fun attachedTab(
    collapse: State<Float>,
    area: Size,
    panelPx: Size,
    shown: MutableState<Offset>,
    tabPx: Size,
    hiddenGap: Float,
    limits: State<Offset>,
): Offset {
    // Collapse scales the away offset: at 0 the tab follows the shown offset exactly, and at 0.5
    // it moves half way.
    val away = awayOffset(shown, panelPx, tabPx, hiddenGap, limits) * collapse.value
    // The x term centres the tab under the panel: area 800, panel 200, tab 40, zero offsets gives
    // 800 - 200 + 80 = 680.
    return Offset(
        x = area.width.toFloat() - panelPx.width + shown.value.x + away.x + (panelPx.width - tabPx.width) / 2f,
        y = area.height.toFloat() - panelPx.height + shown.value.y + away.y,
    )
}

/**
 * The tab may stick out by the margin: with margin 10, area width 800 and tab 40, x is held in
 * [-10, 770]. The y bound subtracts the tab height in the same way.
 */
internal fun restingTab(
    collapse: State<Float>,
    area: Size,
    panelPx: Size,
    shown: MutableState<Offset>,
    tabPx: Size,
    hiddenGap: Float,
    limits: State<Offset>,
    margin: Float,
): Offset = attachedTab(collapse, area, panelPx, shown, tabPx, hiddenGap, limits).let { at ->
    Offset(
        x = at.x.coerceIn(-margin, area.width.toFloat() + margin - tabPx.width),
        y = at.y.coerceIn(-margin, area.height.toFloat() + margin - tabPx.height),
    )
}

private fun State<Boolean>.isDetached(): Boolean = value

// Lets the panel be dragged around with the pointer.
private fun Modifier.dragsPanel(
    state: PreviewPanelState,
    snap: Float,
    grabbed: MutableState<Boolean>,
    limits: State<Offset>,
    coordinates: Array<LayoutCoordinates?>,
): Modifier = pointerInput(state) {
    awaitEachGesture { awaitFirstDown(); state.dragsPanelGesture(coordinates, snap, grabbed, limits) }
}

// Resizes the panel by dragging an edge. Grab a corner and it grows both
// axes at once.
private fun Modifier.resizesPanel(
    state: PreviewPanelState,
    basePx: Size,
    shown: MutableState<Offset>,
    snap: Float,
    scaleRange: State<ClosedFloatingPointRange<Float>>,
    limits: State<Offset>,
    right: Boolean,
    bottom: Boolean,
    coordinates: Array<LayoutCoordinates?>,
): Modifier = pointerInput(state, basePx, right, bottom) {
    // The block restarts when basePx, right or bottom change, because they are pointerInput keys.
    awaitEachGesture { awaitFirstDown(); state.resizesPanelGesture(coordinates, right, bottom, basePx, shown, snap, scaleRange, limits) }
}
