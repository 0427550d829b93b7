package org.melmevik.design.ui.components

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.zIndex
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * Returns a copy of this list with the item at [from] moved to [to], or `null` when either index is
 * out of range.
 */
@ExperimentalDesignUiApi
fun <T> List<T>.withItemMoved(from: Int, to: Int): List<T>? {
    // An empty list fails both checks, so it always yields null. A move to the same index returns
    // an equal copy, not null.
    if (from !in indices || to !in indices) return null
    val result = toMutableList()
    val item = result.removeAt(from)
    // [to] is an index in the final list. For example, [a, b, c] moved from 0 to 2 gives [b, c,
    // a].
    result.add(to, item)
    return result
}

/**
 * Creates and remembers a [ReorderState] for a vertical list. [onMove] is called with the from/to
 * indices when the drag crosses an item; apply it to your state (see [withItemMoved]).
 */
@ExperimentalDesignUiApi
@Composable
fun rememberReorderState(onMove: (from: Int, to: Int) -> Unit): ReorderState =
    rememberReorderState(Orientation.Vertical, onMove, onDragEnd = null)

/** Creates and remembers a [ReorderState]; see the vertical overload for details. */
@ExperimentalDesignUiApi
@Composable
fun rememberReorderState(
    orientation: Orientation,
    onMove: (from: Int, to: Int) -> Unit,
    onDragEnd: (() -> Unit)?,
): ReorderState = rememberReorderState(orientation, onMove, onDragEnd, sound = UiSound.SliderTick)

/**
 * Creates and remembers a [ReorderState]; see the vertical overload for details.
 *
 * @param orientation the long axis the list scrolls along.
 * @param onMove called with the from/to indices as the drag crosses items.
 * @param onDragEnd called when a drag ends.
 * @param sound the sound the state plays, or `null` to play nothing.
 */
@ExperimentalDesignUiApi
@Composable
fun rememberReorderState(
    orientation: Orientation,
    onMove: (from: Int, to: Int) -> Unit,
    onDragEnd: (() -> Unit)?,
    sound: UiSound?,
): ReorderState {
    val scope = rememberCoroutineScope()
    // Keyed on orientation, so changing the axis discards the old state along with any drag in
    // progress.
    val state = remember(orientation) { ReorderState(orientation, scope) }
    // The wrappers assigned below read these holders, so the state always calls the latest lambdas
    // even though it outlives recompositions.
    val onMoveState by rememberUpdatedState(onMove)
    val onDragEndState by rememberUpdatedState(onDragEnd)
    state.onMove = { from, to -> onMoveState(from, to) }
    state.onDragEnd = { onDragEndState?.invoke() }
    state.sound = sound
    return state
}

/** [reorderItem] with dragging of the item enabled. */
@ExperimentalDesignUiApi
fun Modifier.reorderItem(state: ReorderState, key: Any, index: Int): Modifier =
    reorderItem(state, key, index, true)

/**
 * Makes this item part of a [ReorderState] and offsets it as the list reorders. [key] must be stable
 * across compositions and unique among items; [index] is the item's position in the list. [enabled]
 * toggles whether dragging the item itself starts a move.
 *
 * Use [reorderHandle] on the specific view that starts the drag, or omit it for a full-item drag.
 */
@ExperimentalDesignUiApi
fun Modifier.reorderItem(state: ReorderState, key: Any, index: Int, enabled: Boolean): Modifier = composed {
    state.index(key, index)
    // Runs when the item leaves composition or its key changes, so the state stops tracking stale
    // keys.
    DisposableEffect(state, key) { onDispose { state.forget(key) } }
    val holder = remember { ReorderCoordinates() }
    val dragging = state.draggingKey == key
    onGloballyPositioned { coordinates ->
        holder.coordinates = coordinates
        state.place(key, coordinates)
    }.then(
        if (enabled) Modifier.reorderDrag(state, key, holder) else Modifier,
    ).zIndex(if (dragging) 1f else 0f).graphicsLayer {
        val offset = state.offsetOf(key)
        if (state.isVertical) translationY = offset else translationX = offset
    }
}

/**
 * Makes this view a drag handle that, when dragged, moves its item within the [ReorderState] it's
 * registered for. Attach it to the portion of a row the user grabs (e.g. a grip icon), while
 * [reorderItem] provides the slot movement for the surrounding row. [key] identifies the item; it is
 * ignored when [enabled] is false.
 */
@ExperimentalDesignUiApi
fun Modifier.reorderHandle(state: ReorderState, key: Any, enabled: Boolean = true): Modifier {
    if (!enabled) return this
    // Disabled handles return the receiver unchanged, so no pointer handling is installed and
    // [key] is unused.
    return composed {
        val holder = remember { ReorderCoordinates() }
        onGloballyPositioned { holder.coordinates = it }.reorderDrag(state, key, holder)
    }
}

private fun Modifier.reorderDrag(
    state: ReorderState,
    key: Any,
    holder: ReorderCoordinates,
): Modifier = pointerInput(state, key) {
    awaitEachGesture {
        val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Main)
        // A down that another handler already consumed ends this gesture instead of waiting for a
        // new one.
        if (down.isConsumed) return@awaitEachGesture
        val slopPosition = awaitSlop(down.id, down.position) ?: return@awaitEachGesture
        // Coordinates are null before the first layout and may be detached, and either case skips
        // the drag.
        val coordinates = holder.coordinates ?: return@awaitEachGesture
        if (!coordinates.isAttached) return@awaitEachGesture
        // The start uses the down position, so the following jump to the slop point carries the
        // full slop distance.
        val start = state.main(coordinates.localToRoot(down.position))
        if (!state.start(key, start)) return@awaitEachGesture
        try {
            // Move straight to the position where the slop was crossed before following the pointer.
            state.moveTo(state.main(coordinates.localToRoot(slopPosition)))
            followDrag(down.id) { position ->
                val source = holder.coordinates
                // A detached source skips that move and keeps the drag alive.
                if (source != null && source.isAttached) {
                    state.moveTo(state.main(source.localToRoot(position)))
                }
            }
        } finally {
            state.end()
        }
    }
}

/**
 * Waits past the touch slop; returns the slop-crossing position, or null if the pointer is gone,
 * released or consumed first.
 */
private suspend fun AwaitPointerEventScope.awaitSlop(pointer: PointerId, origin: Offset): Offset? {
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Main)
        val change = event.changes.firstOrNull { it.id == pointer } ?: return null
        // Wheel scrolls don't count toward the slop.
        if (event.type == PointerEventType.Scroll) continue
        // Releasing early or losing the change to another consumer means no drag starts.
        if (!change.pressed || change.isConsumed) return null
        if ((change.position - origin).getDistance() > viewConfiguration.touchSlop) {
            change.consume()
            return change.position
        }
    }
}

/** Drives the in-progress drag until release or cancellation. */
private suspend fun AwaitPointerEventScope.followDrag(pointer: PointerId, onMove: (Offset) -> Unit) {
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Main)
        val change = event.changes.firstOrNull { it.id == pointer } ?: return
        // Wheel scrolls are ignored mid-drag.
        if (event.type == PointerEventType.Scroll) continue
        if (!change.pressed) return
        // Each change is consumed so outer handlers don't also act on the drag.
        change.consume()
        if (change.position != change.previousPosition) onMove(change.position)
    }
}
