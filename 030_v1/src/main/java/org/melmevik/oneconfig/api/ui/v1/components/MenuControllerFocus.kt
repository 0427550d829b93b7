package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isMetaPressed
import org.melmevik.compose.host.controller.Controllers
import org.melmevik.compose.host.controller.isFromController

/**
 * The focus-routing state of a [MenuNavController]: decides where a controller key moves focus between the menu's
 * surface and its content.
 */
internal class MenuControllerFocus(
    private val controller: MenuNavController,
    private val surface: FocusRequester,
) {
    /** Focus target for the menu's content. */
    val content = FocusRequester()

    /** The menu's own surface region holds focus (as opposed to focus walking within the content). */
    private var surfaceFocused = false

    /** Tracks whether the surface itself is focused, and clears the root level's row state when focus moves inside. */
    fun onFocusChanged(state: FocusState) {
        surfaceFocused = state.isFocused
        // Focus sits on a descendant rather than the surface. The probe check stops a probe's own
        // focus moves from wiping the row state mid-probe.
        if (state.hasFocus && !state.isFocused && controller.probing == null && Controllers.isActive()) {
            leaveRows(controller.root)
        }
    }

    /**
     * Routes a controller key: returns true when it was handled, false to consume it, or null to let it pass on.
     */
    fun onKey(event: KeyEvent, focusManager: FocusManager): Boolean? {
        if (!event.isFromController()) return null
        val direction = when (event.key) {
            Key.DirectionUp -> FocusDirection.Up
            Key.DirectionDown -> FocusDirection.Down
            Key.DirectionLeft -> FocusDirection.Left
            Key.DirectionRight -> FocusDirection.Right
            // Confirm keys pass on from the surface but are consumed inside the content.
            Key.Enter, Key.NumPadEnter, Key.Spacebar -> return if (surfaceFocused) null else false
            else -> return null
        }
        // Key-up and modified keys get the same pass-or-consume treatment as confirm keys.
        if (event.type != KeyEventType.KeyDown || event.isCtrlPressed || event.isAltPressed || event.isMetaPressed) {
            return if (surfaceFocused) null else false
        }
        val vertical = direction == FocusDirection.Up || direction == FocusDirection.Down
        val level = controller.root
        if (!surfaceFocused) {
            // Inside the content the normal move goes first. Only vertical keys fall back to
            // entering the content.
            return probe(level) { focusManager.moveFocus(direction) }
                    || (vertical && probe(level) { content.requestFocus(direction) })
        }
        // Horizontal keys, and keys while a nested level is active, are left to other handlers.
        if (!vertical || controller.active != level) return null
        val highlighted = level.highlighted
        val handled = probe(level) {
            // The highlighted row gets focus first so moveFocus starts from it. With no highlight
            // the content entry below is tried.
            highlighted?.focus?.requestFocus() == true && focusManager.moveFocus(direction)
        } || probe(level) { content.requestFocus(direction) }
        // Null rather than false, so an unhandled key is not swallowed.
        return if (handled) true else null
    }

    private fun probe(level: MenuNavLevel, move: () -> Boolean): Boolean {
        controller.probing = level
        controller.probed = null
        try {
            // A move that throws counts as not moved.
            val moved = runCatching { move() }.getOrDefault(false)
            val row = controller.probed
            // If a row was recorded during the move, focus goes back to the surface, and on
            // success that row is selected.
            if (row != null) {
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

    private fun leaveRows(level: MenuNavLevel) {
        controller.active = level
        level.openChild = null
        level.hoverIntent = null
        level.highlighted = null
    }
}
