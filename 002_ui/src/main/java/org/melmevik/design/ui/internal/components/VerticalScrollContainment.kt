package org.melmevik.design.ui.internal.components

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput

/**
 * Contains vertical scroll within the current scroll container while [scrollState] has anything to scroll
 * (its max value is above zero).
 *
 * @see containVerticalScroll
 */
@Composable
fun Modifier.containVerticalScroll(scrollState: ScrollState): Modifier {
    // The lambda reads maxValue on each call, so it tracks content size changes.
    val isScrollable = remember(scrollState) {
        {
            scrollState.maxValue > 0
        }
    }
    return containVerticalScroll(isScrollable)
}

/**
 * Contains vertical scroll within the current scroll container. While [isScrollable] returns true, scroll events
 * with a vertical delta are consumed here; otherwise they pass through to parent containers unchanged.
 * Uses the current updated value of [isScrollable].
 *
 * @see containVerticalScroll
 */
@Composable
fun Modifier.containVerticalScroll(
    isScrollable: () -> Boolean,
): Modifier {
    // The connection and pointerInput(Unit) block are built once; this state lets them read the
    // latest isScrollable.
    val currentIsScrollable = rememberUpdatedState(isScrollable)
    val connection = remember {
        VerticalScrollContainmentConnection(
            isScrollable = { currentIsScrollable.value() },
        )
    }

    return this
        .nestedScroll(connection)
        .pointerInput(Unit) {
            awaitPointerEventScope {
                while (true) {
                    // Main pass reaches descendants before ancestors, so consuming here marks the
                    // change before enclosing scroll containers handle it.
                    val event = awaitPointerEvent(PointerEventPass.Main)
                    if (event.type == PointerEventType.Scroll && currentIsScrollable.value()) {
                        event.changes.forEach { change ->
                            val delta = change.scrollDelta
                            // Horizontal-only scroll stays unconsumed so parent horizontal
                            // scrollers still receive it.
                            if (delta.y != 0f) {
                                change.consume()
                            }
                        }
                    }
                }
            }
        }
}
