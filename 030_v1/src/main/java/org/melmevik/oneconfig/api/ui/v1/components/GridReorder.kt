/*
 * Keeps the legacy v1 grid-reorder entry points working by forwarding each call to the design-ui
 * implementation. The two remember functions convert the legacy sound value to the design-ui type,
 * call the design-ui remember function and wrap its result back into the legacy GridReorderState.
 * The modifier extensions go the other way, unwrapping that legacy state before forwarding.
 * Callers therefore obtain one legacy state from a remember function here and pass it to the
 * modifiers.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.components.reorderAutoScroll
import org.melmevik.design.ui.components.reorderContainer
import org.melmevik.design.ui.components.reorderOverlay
import org.melmevik.design.ui.components.reorderableItem
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld

/**
 * @deprecated Moved to the `design-ui` module as
 * [org.melmevik.design.ui.components.rememberGridReorderState]. This `LazyGridState` overload
 * forwards to the design-ui implementation.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.rememberGridReorderState. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "rememberGridReorderState(" +
            "lazyState = lazyState, onMove = onMove, onDragEnd = onDragEnd, " +
            "dropRange = dropRange, onClick = onClick, crossAxisPadding = crossAxisPadding, " +
            "axisLock = axisLock, lift = lift, " +
            "sound = sound, maxScrollSpeed = maxScrollSpeed, keyboardReorder = keyboardReorder)",
        "org.melmevik.design.ui.components.rememberGridReorderState",
    ),
)
/**
 * Only adapts types: every argument is passed through unchanged except sound, which is converted
 * with toKit, while a null sound skips conversion and is forwarded as null. The call is fully
 * qualified because an unqualified call with these arguments would resolve to this same function
 * and recurse. The returned design-ui state is wrapped with toOld so callers keep the legacy type.
 * Defaults here, such as the 3200.dp scroll speed, belong to this overload and are not read from
 * design-ui.
 */
@ExperimentalOneConfigUiApi
@Composable
fun rememberGridReorderState(
    lazyState: LazyGridState,
    onMove: (from: Int, to: Int) -> Unit,
    onDragEnd: (() -> Unit)? = {},
    dropRange: ((Int) -> IntRange?)? = { null },
    onClick: ((Any) -> Unit)? = {},
    crossAxisPadding: Dp = 0.dp,
    axisLock: Boolean = false,
    lift: Boolean = true,
    sound: UiSound? = UiSound.SliderTick,
    maxScrollSpeed: Dp = DefaultAutoScrollMaxSpeed,
    keyboardReorder: Boolean = true,
): GridReorderState = org.melmevik.design.ui.components.rememberGridReorderState(
    lazyState = lazyState,
    onMove = onMove,
    onDragEnd = onDragEnd,
    dropRange = dropRange,
    onClick = onClick,
    crossAxisPadding = crossAxisPadding,
    axisLock = axisLock,
    lift = lift,
    sound = sound?.toKit(),
    maxScrollSpeed = maxScrollSpeed,
    keyboardReorder = keyboardReorder,
).toOld()

/**
 * @deprecated `LazyListState` overload, forwarded to the design-ui implementation.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.rememberGridReorderState. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "rememberGridReorderState(" +
            "lazyState = lazyState, onMove = onMove, onDragEnd = onDragEnd, " +
            "dropRange = dropRange, onClick = onClick, crossAxisPadding = crossAxisPadding, " +
            "axisLock = axisLock, lift = lift, " +
            "sound = sound, maxScrollSpeed = maxScrollSpeed, keyboardReorder = keyboardReorder)",
        "org.melmevik.design.ui.components.rememberGridReorderState",
    ),
)
/**
 * Same forwarding as the LazyGridState overload, differing only in taking a LazyListState, so
 * list-backed layouts get the same defaults, sound conversion and legacy-state wrapping.
 */
@ExperimentalOneConfigUiApi
@Composable
fun rememberGridReorderState(
    lazyState: LazyListState,
    onMove: (from: Int, to: Int) -> Unit,
    onDragEnd: (() -> Unit)? = {},
    dropRange: ((Int) -> IntRange?)? = { null },
    onClick: ((Any) -> Unit)? = {},
    crossAxisPadding: Dp = 0.dp,
    axisLock: Boolean = false,
    lift: Boolean = true,
    sound: UiSound? = UiSound.SliderTick,
    maxScrollSpeed: Dp = DefaultAutoScrollMaxSpeed,
    keyboardReorder: Boolean = true,
): GridReorderState = org.melmevik.design.ui.components.rememberGridReorderState(
    lazyState = lazyState,
    onMove = onMove,
    onDragEnd = onDragEnd,
    dropRange = dropRange,
    onClick = onClick,
    crossAxisPadding = crossAxisPadding,
    axisLock = axisLock,
    lift = lift,
    sound = sound?.toKit(),
    maxScrollSpeed = maxScrollSpeed,
    keyboardReorder = keyboardReorder,
).toOld()

/**
 * @deprecated Moved to design-ui. Forwarded to [org.melmevik.design.ui.components.reorderContainer].
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.reorderContainer. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "this.reorderContainer(state = state)",
        "org.melmevik.design.ui.components.reorderContainer",
    ),
)
/**
 * Unwraps the legacy state with toKit. Because the argument then has the design-ui state type,
 * overload resolution picks the imported design-ui modifier rather than this one, so the call does
 * not recurse.
 */
@ExperimentalOneConfigUiApi
fun Modifier.reorderContainer(state: GridReorderState): Modifier =
    reorderContainer(state.toKit())

/**
 * @deprecated Moved to design-ui. Forwarded to [org.melmevik.design.ui.components.reorderableItem].
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.reorderableItem. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "this.reorderableItem(state = state, key = key, index = index, enabled = enabled)",
        "org.melmevik.design.ui.components.reorderableItem",
    ),
)
/**
 * Unwraps the state and forwards key, index and enabled positionally in that order. enabled
 * defaults to true when the caller omits it.
 */
@ExperimentalOneConfigUiApi
fun Modifier.reorderableItem(state: GridReorderState, key: Any, index: Int, enabled: Boolean = true): Modifier =
    reorderableItem(state.toKit(), key, index, enabled)

/**
 * @deprecated Moved to design-ui. Forwarded to [org.melmevik.design.ui.components.reorderOverlay].
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.reorderOverlay. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "this.reorderOverlay(state = state)",
        "org.melmevik.design.ui.components.reorderOverlay",
    ),
)
/**
 * Unwraps the legacy state and returns whatever modifier chain the design-ui overlay modifier
 * builds on this receiver.
 */
@ExperimentalOneConfigUiApi
fun Modifier.reorderOverlay(state: GridReorderState): Modifier =
    reorderOverlay(state.toKit())

/**
 * @deprecated Moved to design-ui. Forwarded to [org.melmevik.design.ui.components.reorderAutoScroll].
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.reorderAutoScroll. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "this.reorderAutoScroll(state = state)",
        "org.melmevik.design.ui.components.reorderAutoScroll",
    ),
)
/**
 * Unwraps the legacy state and forwards it. This modifier takes no speed argument, so the scroll
 * speed limit in effect is the one passed when the state was remembered.
 */
@ExperimentalOneConfigUiApi
fun Modifier.reorderAutoScroll(state: GridReorderState): Modifier =
    reorderAutoScroll(state.toKit())

/** Default auto-scroll max speed for deprecated call-site defaults. */
private val DefaultAutoScrollMaxSpeed = 3200.dp
