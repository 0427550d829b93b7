/*
 * Provides Compose modifiers that make design widgets usable from a keyboard or a game controller.
 * Focus is gated on keyboard mode or an active controller, arrow keys become direction callbacks,
 * and shortcut labels come from formControlString. controllerAdjust builds on keyNavigable and
 * adds its own edit state: it must be entered with Enter, NumPadEnter or Space before arrows or
 * the controller pan change the value. Focus loss or disabling ends editing.
 */
package org.melmevik.design.ui.components

import androidx.compose.foundation.focusable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import org.melmevik.compose.host.controller.ControllerButton
import org.melmevik.compose.host.controller.Controllers
import org.melmevik.compose.host.controller.controllerAction
import org.melmevik.compose.host.controller.controllerArrows
import org.melmevik.compose.host.controller.controllerPan
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.A11y
import org.melmevik.design.ui.a11y.focusRing

/**
 * True while a game controller is active. Widgets use it to decide whether to
 * show controller-style focus rings and control prompts.
 */
@ExperimentalDesignUiApi
@Composable
fun isControllerMode(): Boolean = Controllers.isActive()

/**
 * Lets a widget take focus only while keyboard mode or a controller is active.
 */
@ExperimentalDesignUiApi
fun Modifier.keyNavigable(): Modifier = focusProperties {
    // The lambda reads both flags when focus properties are queried, so the widget cannot take
    // focus in pointer-only use.
    canFocus = A11y.keyboardMode || Controllers.isActive()
}

/**
 * Maps arrow keys to directional navigation for custom stateless interactions.
 * Consuming successful presses prevents the generic focus traverser from
 * simultaneously moving to another widget.
 */
@ExperimentalDesignUiApi
fun Modifier.onArrowKeys(
    enabled: Boolean = true,
    onArrow: (deltaX: Int, deltaY: Int) -> Boolean,
): Modifier = composed {
    // Holding the newest onArrow lets the handler call it without being rebuilt on every
    // recomposition.
    val latest = rememberUpdatedState(onArrow)
    // Only a change of enabled rebuilds the handler, since latest keeps its identity. Key-ups,
    // repeats of modified keys and non-arrow keys return false so other handlers still see them.
    val onKey = remember(enabled, latest) { { event: KeyEvent ->
        if (!enabled || event.type != KeyEventType.KeyDown || event.isCtrlPressed || event.isAltPressed || event.isMetaPressed) false
        else when (event.key) {
            // Deltas use screen axes, so Up gives (0, -1) because y grows downward.
            Key.DirectionLeft -> latest.value(-1, 0)
            Key.DirectionRight -> latest.value(1, 0)
            Key.DirectionUp -> latest.value(0, -1)
            Key.DirectionDown -> latest.value(0, 1)
            else -> false
        }
    } }
    // Controller arrow routing is attached only while enabled, matching the early return in the
    // key handler.
    then(if (enabled) Modifier.controllerArrows() else Modifier).onKeyEvent(onKey)
}

/**
 * Binds a controller button to onPress, using the label that formControlString resolves from
 * labelKey and fallback.
 */
@ExperimentalDesignUiApi
fun Modifier.controllerShortcut(
    button: ControllerButton,
    labelKey: String,
    fallback: String,
    enabled: Boolean = true,
    requireFocus: Boolean = true,
    onPress: () -> Unit,
): Modifier = controllerAction(button, formControlString(labelKey, fallback), enabled, requireFocus, onPress)

/**
 * Makes a custom slider-like widget controller-native. Enter, NumPadEnter or Space
 * toggles edit mode and Escape leaves it; while editing, the arrow keys and the
 * controller pan adjust the value.
 */
@ExperimentalDesignUiApi
fun Modifier.controllerAdjust(
    enabled: Boolean = true,
    step: Float = 0.02f,
    shape: Shape? = null,
    onAdjust: (Offset) -> Unit,
): Modifier = composed {
    // Edit mode is kept per modifier instance and survives recomposition.
    val editing = remember { mutableStateOf(false) }
    val latest = rememberUpdatedState(onAdjust)
    // Disabling the widget mid-edit drops it out of edit mode during composition.
    if (!enabled && editing.value) editing.value = false
    // Losing focus also ends editing, so a stale edit mode cannot carry over when focus returns.
    val focusable = keyNavigable()
        .onFocusChanged { if (!it.isFocused) editing.value = false }
    // Pan input is scaled by step/60. With step 0.02 and a full (1, 0) deflection each call adds
    // about 0.00033, so sixty calls add up to one step.
    val pan = remember(latest, step) { { v: Offset -> latest.value(v * (step / 60f)) } }
    val keys = remember(enabled, latest, step) { { e: KeyEvent ->
        if (!enabled || e.isCtrlPressed || e.isAltPressed || e.isMetaPressed) {
            false
        } else when (e.key) {
            // Both the down and the up events are consumed, but the toggle happens only on KeyUp.
            // A held key therefore toggles once.
            Key.Enter, Key.NumPadEnter, Key.Spacebar -> {
                if (e.type == KeyEventType.KeyUp) editing.value = !editing.value
                true
            }
            // Escape is consumed only while editing. Otherwise it passes on to outer handlers.
            Key.Escape -> if (editing.value) {
                if (e.type == KeyEventType.KeyDown) editing.value = false
                true
            } else false
            else -> if (!editing.value || e.type != KeyEventType.KeyDown) false else {
                val direction = when (e.key) {
                    Key.DirectionLeft -> Offset(-1f, 0f)
                    Key.DirectionRight -> Offset(1f, 0f)
                    Key.DirectionUp -> Offset(0f, -1f)
                    Key.DirectionDown -> Offset(0f, 1f)
                    else -> null
                }
                if (direction == null) false else {
                    // With the default step, Right sends Offset(0.02, 0) to onAdjust.
                    latest.value(direction * step)
                    true
                }
            }
        }
    } }
    // controllerPan and controllerArrows are active only while editing. The second focusRing gets
    // a flag that is true only when editing with a controller. focusable comes last and takes the
    // enabled flag.
    focusable
        .controllerPan(enabled && editing.value, pan)
        .then(if (editing.value) Modifier.controllerArrows() else Modifier)
        .onKeyEvent(keys)
        .focusRing(shape)
        .focusRing(shape, editing.value && Controllers.isActive())
        .focusable(enabled = enabled)
}
