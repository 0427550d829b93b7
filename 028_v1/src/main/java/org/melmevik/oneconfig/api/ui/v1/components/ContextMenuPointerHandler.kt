package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

/**
 * Opens [ContextMenuState] at the pointer whenever an unconsumed secondary press lands on the attached region and
 * there are items to show, consuming that press on the `Main` pass.
 */
internal class ContextMenuPointerHandler(holder: CoordinatesHolder, state: ContextMenuState, latest: State<() -> List<MenuAction>>) {
    private val holder = holder
    private val state = state
    private val latest = latest

    suspend fun invoke(scope: AwaitPointerEventScope) {
        while (true) {
            val event = scope.awaitPointerEvent(PointerEventPass.Main)
            if (event.type != PointerEventType.Press || !secondaryPress(event)) continue
            val change = event.changes.firstOrNull() ?: continue
            // A press already consumed by another handler earlier in the Main pass is left alone.
            if (change.isConsumed) continue

            // Skips the press while the region has no coordinates or is detached.
            val coords = holder.coordinates?.takeIf(LayoutCoordinates::isAttached) ?: continue
            val items = latest.value()
            // No items: leave the press unconsumed.
            if (items.isEmpty()) continue
            change.consume()
            // Window coordinates, so local (10.4, 5.6) in a region at window (100, 50) gives
            // (110.4, 55.6), rounded to IntOffset(110, 56).
            val anchor = coords.localToWindow(change.position)
            state.open = OpenContextMenu(IntOffset(anchor.x.roundToInt(), anchor.y.roundToInt()), items)
        }
    }
}
