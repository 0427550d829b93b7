/*
 * Loops forever over pointer events for an open radial menu, turning each pointer position into a
 * dp offset from the area's centre and passing it to state.aimAt. A primary press arms selection
 * and the following release picks through pick, while a secondary press disarms and dismisses. The
 * armed and scrollCarry refs keep their values between events, and the callbacks are read through
 * the latest lambdas each time they are used.
 */
package org.melmevik.design.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.isPrimaryPressed
import androidx.compose.ui.input.pointer.isSecondaryPressed
import kotlin.jvm.internal.Ref
import kotlin.math.abs

/** Handles pointer input for an open radial menu: aiming, primary-release selection, secondary-press dismissal and wheel steps. */
internal suspend fun AwaitPointerEventScope.radialMenuPointerInput(
    state: RadialMenuState,
    armed: Ref.BooleanRef,
    scrollCarry: Ref.FloatRef,
    latestDismiss: () -> (() -> Unit)?,
    latestSelect: () -> ((Int) -> Unit)?,
    latestScroll: () -> ((Int) -> Unit)?,
) {
    while (true) {
        val event = awaitPointerEvent()
        val change = event.changes.firstOrNull() ?: continue
        val center = Offset(size.width / 2f, size.height / 2f)
        // For a 200×200 px area at density 2, a pointer at (150, 100) gives pos (25, 0).
        val pos = (change.position - center) / density
        when (event.type) {
            // Hover follows the cursor while it is over the area.
            PointerEventType.Move, PointerEventType.Enter -> state.aimAt(pos.x, pos.y)
            PointerEventType.Press -> {
                state.aimAt(pos.x, pos.y)
                // Disarming here means a later primary release cannot select, and the closing
                // check stops a second dismiss.
                if (event.buttons.isSecondaryPressed) { armed.element = false; if (!state.closing) { state.dismiss(); latestDismiss()?.invoke() } }
                else if (event.buttons.isPrimaryPressed) armed.element = true
                change.consume()
            }
            PointerEventType.Release -> {
                // A selection happens only when a primary press armed it and the primary button is
                // no longer held.
                if (armed.element && !event.buttons.isPrimaryPressed) { armed.element = false; if (!state.closing) pick(state, latestSelect, latestDismiss) }
                change.consume()
            }
            // Accumulate the wheel delta and emit one step per full notch.
            PointerEventType.Scroll -> {
                // With no scroll callback, the event is left unconsumed.
                val scroll = latestScroll() ?: continue
                scrollCarry.element += change.scrollDelta.y
                // A carry of 2.5 notches emits +1 twice and keeps half a notch for the next event.
                while (abs(scrollCarry.element) >= SCROLL_NOTCH) {
                    val down = scrollCarry.element > 0f
                    scroll(if (down) 1 else -1)
                    scrollCarry.element -= if (down) SCROLL_NOTCH else -SCROLL_NOTCH
                }
                change.consume()
            }
            else -> {}
        }
    }
}
