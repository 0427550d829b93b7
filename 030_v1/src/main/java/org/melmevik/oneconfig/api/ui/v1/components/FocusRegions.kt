package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.focusGroup
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.node.TraversableNode.Companion.TraverseDescendantsAction
import androidx.compose.ui.node.traverseDescendants
import androidx.compose.ui.platform.LocalFocusManager
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.keybind.KeybindManager

/**
 * Creates a focus region to be used for keyboard navigation, with spatial exit enabled.
 *
 * @param order The order of the focused composable.
 */
@ExperimentalOneConfigUiApi
fun Modifier.focusRegion(order: Int): Modifier = focusRegion(order, true)

/**
 * Creates a focus region to be used for keyboard navigation.
 *
 * Regions within a root focus scope are ordered by [order].
 *
 * @param order The order of the focused composable.
 * @param spatialExit Whether to use spatial exit.
 */
@ExperimentalOneConfigUiApi
fun Modifier.focusRegion(order: Int, spatialExit: Boolean) = composed {
    val handle = remember {
        FocusScopeHandle(false)
    }
    // Written on every recomposition so the remembered handle always holds the latest arguments.
    handle.order = order
    handle.spatialExit = spatialExit

    Modifier
        .then(FocusScopeElement(handle))
        .focusRequester(handle.requester)
        .focusProperties(remember(handle) {
            {
                // The properties lambda is remembered per handle, so it reads order and spatial
                // exit through the handle instead of capturing them.
                onExit = { handle.exitRegion(this) }
            }
        })
        .focusGroup()
}

/**
 * Creates a focus root that encompasses all focus regions.
 *
 * Tab and the arrow keys move focus between the regions under this root.
 */
@ExperimentalOneConfigUiApi
fun Modifier.focusRoot() = composed {
    val handle = remember {
        FocusScopeHandle(true)
    }

    val focusManager = LocalFocusManager.current

    Modifier
        .then(FocusScopeElement(handle))
        .focusProperties(remember(handle) {
            {
                // Passes the requested direction so entry into the root can depend on how focus
                // arrived.
                onEnter = { handle.enterRoot(requestedFocusDirection) }
            }
        })
        .onKeyEvent(remember(focusManager) { { focusRootKey(it, focusManager) } })
        .focusGroup()
}

/**
 * Captures keybinds on the node's tree within the modifier.
 *
 * @param enabled Whether to enable keybinds capture.
 */
@ExperimentalOneConfigUiApi
fun Modifier.captureKeybinds(enabled: Boolean = true) = composed {
    val id = remember {
        CaptureKeybindsState()
    }
    // Updated on every recomposition; the capture stays registered while disabled.
    id.enabled = enabled
    // Keyed on the remembered state, so the capture is added once and removed when this modifier
    // leaves composition.
    DisposableEffect(id) {
        KeybindManager.addInputCapture(id)
        onDispose { KeybindManager.removeInputCapture(id) }
    }
    // hasFocus is also true when a descendant holds focus.
    Modifier.onFocusChanged(remember(id) { { id.focused = it.hasFocus } })
        .pointerInput(id, remember(id) {
            PointerInputEventHandler {
                awaitPointerEventScope {
                    while (true) {
                        // A press marks the tree focused even if no child takes focus; the loop
                        // ends only when pointer input is cancelled.
                        if (awaitPointerEvent().type == PointerEventType.Press) id.focused = true
                    }
                }
            }
        })
}

// Moves focus on Tab and arrow key presses; Tab wraps around by clearing focus and moving again.
private fun focusRootKey(event: KeyEvent, focusManager: FocusManager): Boolean {
    // Returning false leaves the event to other handlers. Shift is not rejected, since Shift+Tab
    // moves backwards.
    if (event.type != KeyEventType.KeyDown || event.isCtrlPressed || event.isAltPressed) return false
    val direction = when {
        event.key == Key.Tab -> if (event.isShiftPressed) FocusDirection.Previous else FocusDirection.Next
        event.key == Key.DirectionLeft -> FocusDirection.Left
        event.key == Key.DirectionRight -> FocusDirection.Right
        event.key == Key.DirectionUp -> FocusDirection.Up
        event.key == Key.DirectionDown -> FocusDirection.Down
        else -> return false
    }
    if (focusManager.moveFocus(direction)) return true
    // Arrow keys stop at the edge; only Tab gets a second attempt.
    if (event.key != Key.Tab) return false
    // With nothing focused, the next move starts over from the root.
    focusManager.clearFocus()
    return focusManager.moveFocus(direction)
}

internal fun regionsUnder(root: FocusScopeNode): List<FocusScopeHandle> {
    // A detached node cannot be traversed.
    if (!root.isAttached) return emptyList()
    val result = ArrayList<FocusScopeHandle>()
    root.traverseDescendants(FocusScopeTraverseKey) {
        val handle = (it as FocusScopeNode).handle
        // Nested roots and everything below them belong to their own scope
        if (handle.isRoot) {
            TraverseDescendantsAction.SkipSubtreeAndContinueTraversal
        } else {
            result += handle
            TraverseDescendantsAction.ContinueTraversal
        }
    }
    // sortedBy is stable, so regions with equal order keep traversal order.
    return result.sortedBy { it.order }
}

internal fun entryDirection(forward: Boolean) = if (forward) FocusDirection.Down else FocusDirection.Up
