/*
 * Keeps the old reorder API working by forwarding each deprecated function to its design-ui
 * counterpart and converting types at the boundary. rememberReorderState wraps the kit state with
 * toOld, so callers keep the deprecated ReorderState type. The reorderItem and reorderHandle
 * modifiers then unwrap that same object with toKit before handing it on. A UiSound is converted
 * only when present. Each wrapper adds no logic of its own, so all behaviour, including ordering
 * and drag handling, comes from design-ui.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.melmevik.design.ui.components.rememberReorderState as kitRememberReorderState
import org.melmevik.design.ui.components.reorderHandle
import org.melmevik.design.ui.components.reorderItem
import org.melmevik.design.ui.components.withItemMoved as kitWithItemMoved
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.withItemMoved. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "this.withItemMoved(from = from, to = to)",
        imports = ["org.melmevik.design.ui.components.withItemMoved"],
    ),
)
/**
 * The receiver list is passed implicitly to the design-ui version, so from and to index into it,
 * and the nullable result comes back unchanged.
 */
@ExperimentalOneConfigUiApi
fun <T> List<T>.withItemMoved(from: Int, to: Int): List<T>? = kitWithItemMoved(from, to)

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.rememberReorderState. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "rememberReorderState(onMove = onMove)",
        imports = ["org.melmevik.design.ui.components.rememberReorderState"],
    ),
)
/**
 * Simplest overload: only onMove is given, and the kit defaults decide orientation, drag-end
 * handling and sound.
 */
@ExperimentalOneConfigUiApi
@Composable
fun rememberReorderState(
    onMove: (from: Int, to: Int) -> Unit,
): ReorderState = kitRememberReorderState(onMove).toOld()

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.rememberReorderState. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "rememberReorderState(orientation = orientation, onMove = onMove, onDragEnd = onDragEnd)",
        imports = ["org.melmevik.design.ui.components.rememberReorderState"],
    ),
)
/**
 * Orientation and onDragEnd pass through untouched, and a null onDragEnd reaches design-ui as
 * null.
 */
@ExperimentalOneConfigUiApi
@Composable
fun rememberReorderState(
    orientation: Orientation,
    onMove: (from: Int, to: Int) -> Unit,
    onDragEnd: (() -> Unit)?,
): ReorderState = kitRememberReorderState(orientation, onMove, onDragEnd).toOld()

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.rememberReorderState. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "rememberReorderState(orientation = orientation, onMove = onMove, onDragEnd = onDragEnd, sound = sound)",
        imports = ["org.melmevik.design.ui.components.rememberReorderState"],
    ),
)
/**
 * The safe call converts sound only when it is non-null, so passing null to this overload forwards
 * null rather than a default sound.
 */
@ExperimentalOneConfigUiApi
@Composable
fun rememberReorderState(
    orientation: Orientation,
    onMove: (from: Int, to: Int) -> Unit,
    onDragEnd: (() -> Unit)?,
    sound: UiSound?,
): ReorderState = kitRememberReorderState(orientation, onMove, onDragEnd, sound?.toKit()).toOld()

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.reorderItem. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "this.reorderItem(state = state, key = key, index = index)",
        imports = ["org.melmevik.design.ui.components.reorderItem"],
    ),
)
/**
 * The state must come from rememberReorderState in this package, because it is unwrapped with
 * toKit and the call then targets the imported design-ui reorderItem.
 */
@ExperimentalOneConfigUiApi
fun Modifier.reorderItem(
    state: ReorderState,
    key: Any,
    index: Int,
): Modifier = reorderItem(state.toKit(), key, index)

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.reorderItem. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "this.reorderItem(state = state, key = key, index = index, enabled = enabled)",
        imports = ["org.melmevik.design.ui.components.reorderItem"],
    ),
)
/**
 * Same as the overload above, but enabled is forwarded explicitly instead of taking the kit
 * default.
 */
@ExperimentalOneConfigUiApi
fun Modifier.reorderItem(
    state: ReorderState,
    key: Any,
    index: Int,
    enabled: Boolean,
): Modifier = reorderItem(state.toKit(), key, index, enabled)

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.reorderHandle. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "this.reorderHandle(state = state, key = key, enabled = enabled)",
        imports = ["org.melmevik.design.ui.components.reorderHandle"],
    ),
)
/**
 * enabled defaults to true here, so a handle is active unless a caller turns it off.
 */
@ExperimentalOneConfigUiApi
fun Modifier.reorderHandle(
    state: ReorderState,
    key: Any,
    enabled: Boolean = true,
): Modifier = reorderHandle(state.toKit(), key, enabled)
