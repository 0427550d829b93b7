/*
 * Keeps vertical scroll gestures inside a region while it can scroll. The ScrollState overload
 * builds a check that is true once maxValue exceeds 0 and passes it to the other overload. That
 * overload installs a nested-scroll connection and a pointer handler, and both read the newest
 * check.
 */
package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput

@Composable
fun Modifier.containVerticalScroll(scrollState: ScrollState): Modifier {
    val canScroll = remember(scrollState) { { scrollState.maxValue > 0 } }
    return containVerticalScroll(canScroll)
}

@Composable
fun Modifier.containVerticalScroll(isScrollable: () -> Boolean): Modifier {
    // Wrapped as updated state so that the connection and handler, each remembered once, still
    // call the latest lambda after recomposition.
    val updatedCanScroll = rememberUpdatedState(isScrollable)
    val nestedScrollConnection = remember { VerticalScrollContainmentConnection(canScroll = { updatedCanScroll.value() }) }
    val pointerInputHandler = remember(updatedCanScroll) {
        PointerInputEventHandler {
            awaitPointerEventScope {
                while (true) {
                    awaitPointerEvent(PointerEventPass.Main).run {
                        // Only Scroll events, such as mouse-wheel events, are handled, and none
                        // are consumed while the check is false, for example while maxValue is 0.
                        if (type != PointerEventType.Scroll || !updatedCanScroll.value()) return@run
                        // Changes with only horizontal movement are left unconsumed and pass on.
                        changes.forEach { if (it.scrollDelta.y != 0f) it.consume() }
                    }
                }
            }
        }
    }

    return nestedScroll(nestedScrollConnection)
        .pointerInput(Unit, pointerInputHandler)
}
