// Replaces the render library org.melmevik.compose (not in the tree, not served): game controller (gamepad)
// input. The stand-in game has no controller support, so no controller is ever active and no key event comes
// from one; the modifiers leave their node as it is.
package org.melmevik.compose.host.controller

import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.KeyEvent

object Controllers {
    /** Whether the player is using a controller now. */
    @JvmStatic
    fun isActive(): Boolean = false

    val isActive: Boolean
        @JvmName("activeNow") get() = isActive()

    /** Whether a controller button's key event is being dispatched now. */
    @JvmStatic
    fun isDispatching(): Boolean = false
}

enum class ControllerButton { A, B, X, Y }

/** Whether this key event was made from a controller button. */
fun KeyEvent.isFromController(): Boolean = false

@JvmName("isFromControllerEvent")
fun isFromController(event: KeyEvent): Boolean = event.isFromController()

/** Runs [onPress] on [button] (while focused, when [requireFocus]); [label] names it in the controller hints. */
fun Modifier.controllerAction(
    button: ControllerButton,
    label: String,
    enabled: Boolean = true,
    requireFocus: Boolean = true,
    onPress: () -> Unit,
): Modifier = this

/** Lets the controller's arrows (d-pad) reach this node as arrow keys. */
fun Modifier.controllerArrows(): Modifier = this

/** Hands the right stick's movement to [pan] while [enabled]. */
fun Modifier.controllerPan(enabled: Boolean, pan: (Offset) -> Unit): Modifier = this
