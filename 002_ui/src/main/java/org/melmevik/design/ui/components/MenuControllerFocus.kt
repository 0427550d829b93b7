package org.melmevik.design.ui.components

import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import org.melmevik.compose.host.controller.Controllers
import org.melmevik.compose.host.controller.isFromController

/**
 * Bridges controller focus between the menu's focusable surface and the rows of
 * its root level. Directional presses are tried as focus moves inside a probe;
 * a row reached by the move becomes the level's selection and focus is handed
 * back to the surface.
 *
 * [onFocusChanged] tracks whether the surface itself holds focus and clears the
 * root level's row state when focus sits inside the menu but not on the surface.
 * [onKey] handles only key events coming from a controller.
 */
internal class MenuControllerFocus(
    private val controller: MenuNavController,
    private val surface: FocusRequester,
) {
    val content = FocusRequester()

    private var surfaceFocused = false

    fun onFocusChanged(state: FocusState) {
        surfaceFocused = state.isFocused
        // Focus inside the menu but not on the surface itself, outside a probe and
        // while a controller is active, returns the root level to its rowless state.
        if (state.hasFocus && !state.isFocused && controller.probing == null && Controllers.isActive()) {
            leaveRows(controller.root)
        }
    }

    /**
     * Returns null for events not from a controller and for unmapped keys; otherwise true or
     * false, or null when the surface holds focus.
     */
    fun onKey(event: KeyEvent, focusManager: FocusManager): Boolean? {
        if (!event.isFromController()) return null
        val direction = when (event.key) {
            Key.DirectionUp -> FocusDirection.Up
            Key.DirectionDown -> FocusDirection.Down
            Key.DirectionLeft -> FocusDirection.Left
            Key.DirectionRight -> FocusDirection.Right
            // Activation keys are never consumed here; off the surface they return false instead
            // of null.
            Key.Enter, Key.NumPadEnter, Key.Spacebar -> return if (surfaceFocused) null else false
            else -> return null
        }
        // Key-up events and modified presses get the same result as activation keys, so only a
        // plain key-down moves focus.
        if (event.type != KeyEventType.KeyDown || event.isCtrlPressed || event.isAltPressed || event.isMetaPressed) {
            return if (surfaceFocused) null else false
        }
        val vertical = direction == FocusDirection.Up || direction == FocusDirection.Down
        val level = controller.root
        // Focus is off the surface, so any direction is tried as an ordinary focus move.
        if (!surfaceFocused) {
            return probe(level) { focusManager.moveFocus(direction) } ||
                // A vertical move the focus manager can't make is retried from the content group.
                (vertical && probe(level) { content.requestFocus(direction) })
        }
        // On the surface only vertical presses act, and only while the root level is the active
        // one.
        if (!vertical || controller.active != level) return null
        val from = level.highlighted
        // First focus the highlighted row and move from it; with no highlight, enter the content
        // group in that direction instead.
        val moved = probe(level) { from != null && from.focus.requestFocus() && focusManager.moveFocus(direction) } ||
            probe(level) { content.requestFocus(direction) }
        return if (moved) true else null
    }

    /**
     * Runs [move] with [level] marked as probing. If the move reached a row, focus
     * is returned to the surface and, when the move succeeded, the row is selected;
     * a successful move that reached no row clears the level's row state.
     */
    private fun probe(level: MenuNavLevel, move: () -> Boolean): Boolean {
        controller.probing = level
        // Cleared first so a row recorded by an earlier probe is never mistaken for one reached by
        // this move.
        controller.probed = null
        try {
            // An exception thrown by the move counts as a failed move.
            val moved = runCatching { move() }.getOrDefault(false)
            val row = controller.probed
            if (row != null) {
                // Focus returns to the surface whenever a row was reached, even if the move
                // reported failure.
                runCatching { surface.requestFocus() }
                if (moved) level.select(row)
                return moved
            }
            if (moved) leaveRows(level)
            return moved
        } finally {
            controller.probing = null
            controller.probed = null
        }
    }

    /**
     * Makes the level active and drops its open child, hover intent and highlight.
     */
    private fun leaveRows(level: MenuNavLevel) {
        controller.active = level
        level.openChild = null
        level.hoverIntent = null
        level.highlighted = null
    }
}
