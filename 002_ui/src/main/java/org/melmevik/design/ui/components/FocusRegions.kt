/*
 * Groups focusable content into ordered regions under a root, moves focus on Tab and arrow keys at
 * that root, and tracks hover and focus for input captures registered with the host. focusRegion
 * and focusRoot each remember a FocusScopeHandle and attach it through FocusScopeElement. This
 * lets regionsUnder walk the FocusScopeNode tree beneath a root and sort the regions by their
 * order. Leaving a region and entering a root are handed to the handle's exitRegion and enterRoot.
 * captureKeybinds keeps a CaptureKeybindsState in step with focus and pointer events while its
 * registration with the host is open.
 */
package org.melmevik.design.ui.components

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
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.node.TraversableNode.Companion.TraverseDescendantsAction
import androidx.compose.ui.node.traverseDescendants
import androidx.compose.ui.platform.LocalFocusManager
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.host.DesignUi
import androidx.compose.ui.node.ModifierNodeElement

/**
 * Marks this subtree as a focus region, ordered by [order] among the regions under the
 * nearest [focusRoot].
 */
@ExperimentalDesignUiApi
@JvmOverloads
fun Modifier.focusRegion(order: Int, spatialExit: Boolean = true): Modifier = composed {
    // The handle is remembered, so each recomposition passes the same instance to
    // FocusScopeElement and the node is kept; order and spatialExit are rewritten every time so
    // they follow the latest arguments.
    val scope = remember { FocusScopeHandle(isRoot = false) }
    scope.order = order
    scope.spatialExit = spatialExit
    Modifier.then(FocusScopeElement(scope))
        .focusRequester(scope.requester)
        .focusProperties {
            // The handle gets the exit scope and decides what happens to the move out of this
            // region.
            onExit = { scope.exitRegion(this) }
        }
        .focusGroup()
}

/** Root of a set of focus regions; moves focus on Tab and arrow keys. */
@ExperimentalDesignUiApi
fun Modifier.focusRoot(): Modifier = composed {
    val scope = remember { FocusScopeHandle(isRoot = true) }
    val focusManager = LocalFocusManager.current
    Modifier.then(FocusScopeElement(scope))
        .focusProperties {
            // requestedFocusDirection says which way focus is arriving, so the handle can choose
            // where inside the root to land.
            onEnter = { scope.enterRoot(requestedFocusDirection) }
        }
        .onKeyEvent { event -> event.focusRootKey(focusManager) }
        .focusGroup()
}

/** Registers an input capture with the host that tracks whether this node is hovered or focused. */
@ExperimentalDesignUiApi
fun Modifier.captureKeybinds(enabled: Boolean = true): Modifier = composed {
    val state = remember { CaptureKeybindsState() }
    state.enabled = enabled
    val host = DesignUi.current
    // Keyed on host and state, so a new host closes the old registration before adding a new one.
    // Disposal clears both flags so the state stops reporting hover or focus.
    DisposableEffect(host, state) {
        val registration = host.addInputCapture(state)
        onDispose {
            registration.close()
            state.focused = false
            state.hovered = false
        }
    }
    Modifier
        .onFocusChanged { state.focused = it.hasFocus }
        .pointerInput(state) {
            awaitPointerEventScope {
                // Runs until the pointerInput coroutine is cancelled, which happens when state
                // changes or the node leaves composition.
                while (true) {
                    when (awaitPointerEvent().type) {
                        PointerEventType.Enter -> state.hovered = true
                        PointerEventType.Exit -> state.hovered = false
                        else -> Unit
                    }
                }
            }
        }
}

private fun KeyEvent.focusRootKey(focusManager: FocusManager): Boolean {
    // Shift is allowed because it reverses Tab. Returning false leaves the event unconsumed for
    // other handlers.
    if (type != KeyEventType.KeyDown || isCtrlPressed || isAltPressed) return false
    val direction = when (key) {
        Key.Tab -> if (isShiftPressed) FocusDirection.Previous else FocusDirection.Next
        Key.DirectionLeft -> FocusDirection.Left
        Key.DirectionRight -> FocusDirection.Right
        Key.DirectionUp -> FocusDirection.Up
        Key.DirectionDown -> FocusDirection.Down
        else -> return false
    }
    if (focusManager.moveFocus(direction)) return true
    // Only Tab gets a second attempt; a blocked arrow key returns false and stays unconsumed.
    if (key != Key.Tab) return false
    // Tab could not move from the current focus; clear it and try the move again.
    focusManager.clearFocus()
    return focusManager.moveFocus(direction)
}

/** Returns the handles of the regions beneath [root], sorted by order, skipping nested roots and their subtrees. */
internal fun regionsUnder(root: FocusScopeNode): List<FocusScopeHandle> {
    // A detached node has no descendants to walk.
    if (!root.isAttached) return emptyList()
    val out = ArrayList<FocusScopeHandle>()
    root.traverseDescendants(FocusScopeTraverseKey) { node ->
        val handle = (node as FocusScopeNode).handle
        if (handle.isRoot) {
            // A nested root orders its own regions, so nothing under it is collected here.
            TraverseDescendantsAction.SkipSubtreeAndContinueTraversal
        } else {
            out.add(handle)
            TraverseDescendantsAction.ContinueTraversal
        }
    }
    // sortedBy is stable, so regions with orders 2, 0, 2 come out as 0 followed by the two 2s in
    // traversal order.
    return out.sortedBy { it.order }
}

/** The direction used to enter a region: down when moving forward, up otherwise. */
internal fun entryDirection(forward: Boolean): FocusDirection =
    if (forward) FocusDirection.Down else FocusDirection.Up

private class FocusScopeElement(
    private val handle: FocusScopeHandle,
) : ModifierNodeElement<FocusScopeNode>() {
    override fun create(): FocusScopeNode = FocusScopeNode(handle)

    override fun update(node: FocusScopeNode) {
        // Rebinds the existing node to the handle instead of creating a new one.
        node.rebind(handle)
    }

    /**
     * Equality rests on handle identity, so elements built from the same remembered handle compare
     * equal.
     */
    override fun equals(other: Any?): Boolean = other is FocusScopeElement && other.handle === handle

    override fun hashCode(): Int = System.identityHashCode(handle)
}
