package org.melmevik.oneconfig.api.ui.v1.components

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
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Drag-to-reorder for lists of actions, tools, or any collection the user wants in a
 * particular order.
 *
 * Wrap each item in a container and hand the state a mutation:
 *
 * ```
 * val reorder = rememberReorderState { from, to ->
 *     items = items.withItemMoved(from, to)
 * }
 * items.forEachIndexed { index, item ->
 *     key(item.id) {
 *         Box(Modifier.reorderItem(reorder, item.id, index)) {
 *             // item content
 *         }
 *     }
 * }
 * ```
 *
 * The grab handle is the whole item: press and drag it.
 */
@ExperimentalOneConfigUiApi
fun <T> List<T>.withItemMoved(from: Int, to: Int): List<T>? {
    // Out-of-range indices give null, not the unchanged list, so callers must handle null. from ==
    // to returns an equal copy.
    if (from !in indices || to !in indices) return null
    val list = toMutableList()
    // Removing first shifts later indices down, so the item lands at final index to. For [a,b,c,d]
    // with from 0 and to 2, you get [b,c,d], then [b,c,a,d].
    list.add(to, list.removeAt(from))
    return list
}

/**
 * Remember a vertical [ReorderState]. [onMove] receives the [from][Int] and [to][Int]
 * indices of every swap; the list must be mutated immediately as it happens so the
 * settled positions track the drag.
 */
@ExperimentalOneConfigUiApi
@Composable
fun rememberReorderState(
    onMove: (from: Int, to: Int) -> Unit,
): ReorderState = rememberReorderState(orientation = Orientation.Vertical, onMove = onMove, onDragEnd = null)

/** Remember a [ReorderState] with an explicit [orientation]. */
@ExperimentalOneConfigUiApi
@Composable
fun rememberReorderState(
    orientation: Orientation,
    onMove: (from: Int, to: Int) -> Unit,
    onDragEnd: (() -> Unit)?,
): ReorderState {
    val scope = rememberCoroutineScope()
    // Keyed on orientation, so changing it creates a fresh state and drops any drag in progress.
    val state = remember(orientation) { ReorderState(orientation, scope) }
    // Always call the latest callbacks without re-creating the state.
    val moveFn by rememberUpdatedState(onMove)
    val endFn by rememberUpdatedState(onDragEnd)
    // Reassigned on every composition. Each lambda reads the delegated state, so a drag already
    // running calls the newest callback.
    state.onMove = { from, to -> moveFn(from, to) }
    state.onDragEnd = { endFn?.invoke() }
    return state
}

/**
 * Make this item reorderable inside [state]. Press and drag to move it; the list is
 * mutated live while dragging.
 *
 * @param key stable key for this item; must match the key used by the underlying list and
 *   be unique within it.
 * @param index position inside the list.
 */
@ExperimentalOneConfigUiApi
fun Modifier.reorderItem(
    state: ReorderState,
    key: Any,
    index: Int,
): Modifier = reorderItem(state, key, index, enabled = true)

/** Make this item reorderable inside [state], or disable dragging with [enabled]. */
@ExperimentalOneConfigUiApi
fun Modifier.reorderItem(
    state: ReorderState,
    key: Any,
    index: Int,
    enabled: Boolean,
): Modifier = composed {
    // Re-registered on every composition so the state always holds this key's current index after
    // the list changes.
    state.index(key, index)
    // Removing the entry on dispose keeps items that left the list from leaving stale keys behind.
    DisposableEffect(state, key) { onDispose { state.forget(key) } }
    val holder = remember { ReorderCoordinates() }
    val isDragging = state.draggingKey == key
    this
        .onGloballyPositioned { coordinates ->
            holder.coordinates = coordinates
            state.place(key, coordinates)
        }
        .then(
            if (!enabled) {
                Modifier
            } else {
                Modifier.pointerInput(state, key) {
                    awaitEachGesture {
                        val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Main)
                        // A press another handler already consumed is ignored.
                        if (down.isConsumed) return@awaitEachGesture
                        // Wait for a deliberate move past the touch slop before grabbing the item.
                        val crossed = awaitSlop(down.id, down.position) ?: return@awaitEachGesture
                        val coordinates = holder.coordinates?.takeIf { it.isAttached }
                            ?: return@awaitEachGesture
                        // If start refuses, the gesture returns before the try block, so end is
                        // only called for drags that actually began.
                        if (!state.start(key, state.main(coordinates.localToRoot(down.position)))) {
                            return@awaitEachGesture
                        }
                        try {
                            // The first move uses the position where the slop was crossed, so the
                            // distance already travelled is not lost.
                            state.moveTo(state.main(coordinates.localToRoot(crossed)))
                            follow(down.id) { position ->
                                // Map every pointer move through the item's current coordinates;
                                // moves are skipped while the item is detached.
                                holder.coordinates?.takeIf { it.isAttached }?.let { current ->
                                    state.moveTo(state.main(current.localToRoot(position)))
                                }
                            }
                        } finally {
                            // Runs even when the gesture coroutine is cancelled, so the state is
                            // never left mid-drag.
                            state.end()
                        }
                    }
                }
            },
        )
        // While dragging, draw above siblings.
        .zIndex(if (isDragging) 1f else 0f)
        .graphicsLayer {
            // The offset is applied only along the main axis. The cross axis is never shifted.
            val offset = state.offsetOf(key)
            if (state.isVertical) translationY = offset else translationX = offset
        }
}

/**
 * Wait until [pointer] moves further than the touch slop from [origin] and return its position,
 * or null if the pointer is gone, released or consumed first.
 */
private suspend fun AwaitPointerEventScope.awaitSlop(pointer: PointerId, origin: Offset): Offset? {
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Main)
        val change = event.changes.firstOrNull { it.id == pointer } ?: return null
        // Scroll events on the same pointer neither start nor cancel the wait.
        if (event.type == PointerEventType.Scroll) continue
        if (!change.pressed || change.isConsumed) return null
        if ((change.position - origin).getDistance() > viewConfiguration.touchSlop) {
            // Consumed once the slop is crossed so other handlers stop treating this pointer as
            // theirs.
            change.consume()
            return change.position
        }
    }
}

/** Drain pointer moves, forwarding each live position through [onMove], until the pointer lifts. */
private suspend fun AwaitPointerEventScope.follow(pointerId: PointerId, onMove: (Offset) -> Unit) {
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Main)
        // Only this drag's pointer matters; the drag ends when it is gone or lifted.
        val change = event.changes.firstOrNull { it.id == pointerId }
            ?: return
        if (event.type == PointerEventType.Scroll) continue // scroll is not a press drag
        if (!change.pressed) return // our pointer lifted
        change.consume()
        // Changes with no movement are skipped so moveTo only sees real displacement.
        if (change.position != change.previousPosition) {
            onMove(change.position)
        }
    }
}
