/*
 * Forwards controller and keyboard helpers to their design-ui counterparts: one composable query
 * and four Modifier extensions, each deprecated with a ReplaceWith naming the new function. The
 * Modifier targets are imported under kit-prefixed aliases so each wrapper calls the design-ui
 * version and not its own same-named declaration, while isControllerMode reaches its target by
 * full package path. Nothing is stored here, and each wrapper returns what the kit call returns.
 * Arguments are passed on by position, so parameter order must match the kit signatures:
 * controllerShortcut has two Strings and two Booleans in a row, and swapping a pair on one side
 * would still compile but mix up labelKey with fallback or enabled with requireFocus.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shape
import org.melmevik.compose.host.controller.ControllerButton
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.design.ui.components.controllerAdjust as kitControllerAdjust
import org.melmevik.design.ui.components.controllerShortcut as kitControllerShortcut
import org.melmevik.design.ui.components.keyNavigable as kitKeyNavigable
import org.melmevik.design.ui.components.onArrowKeys as kitOnArrowKeys

/** Whether the UI is in controller mode. */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.isControllerMode. This will be removed in a later release.", ReplaceWith("isControllerMode()", "org.melmevik.design.ui.components.isControllerMode"))
@ExperimentalOneConfigUiApi
@Composable
fun isControllerMode(): Boolean = org.melmevik.design.ui.components.isControllerMode()

/** Makes this node reachable by key navigation. */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.keyNavigable. This will be removed in a later release.", ReplaceWith("this.keyNavigable()", "org.melmevik.design.ui.components.keyNavigable"))
@ExperimentalOneConfigUiApi
fun Modifier.keyNavigable(): Modifier = this.kitKeyNavigable()

/** Handles arrow keys; [onArrow] receives the axis and direction. */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.onArrowKeys. This will be removed in a later release.", ReplaceWith("this.onArrowKeys(enabled = enabled, onArrow = onArrow)", "org.melmevik.design.ui.components.onArrowKeys"))
@ExperimentalOneConfigUiApi
fun Modifier.onArrowKeys(enabled: Boolean = true, onArrow: (axis: Int, direction: Int) -> Boolean): Modifier = this.kitOnArrowKeys(enabled, onArrow)

/** Binds a controller [button] to [onPress]. */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.controllerShortcut. This will be removed in a later release.", ReplaceWith("this.controllerShortcut(button = button, labelKey = labelKey, fallback = fallback, enabled = enabled, requireFocus = requireFocus, onPress = onPress)", "org.melmevik.design.ui.components.controllerShortcut"))
@ExperimentalOneConfigUiApi
fun Modifier.controllerShortcut(
    button: ControllerButton,
    labelKey: String,
    fallback: String,
    enabled: Boolean = true,
    requireFocus: Boolean = true,
    onPress: () -> Unit,
): Modifier = this.kitControllerShortcut(button, labelKey, fallback, enabled, requireFocus, onPress)

/** Reports controller adjustments of size [step] through [onAdjust]. */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.controllerAdjust. This will be removed in a later release.", ReplaceWith("this.controllerAdjust(enabled = enabled, step = step, shape = shape, onAdjust = onAdjust)", "org.melmevik.design.ui.components.controllerAdjust"))
@ExperimentalOneConfigUiApi
fun Modifier.controllerAdjust(
    enabled: Boolean = true,
    step: Float = ADJUST_STEP,
    shape: Shape? = null,
    onAdjust: (Offset) -> Unit,
): Modifier = this.kitControllerAdjust(enabled, step, shape, onAdjust)

/**
 * Default step for controllerAdjust, used only when a caller omits step and handed to the kit call
 * unchanged; since it is private, callers cannot read it and must pass their own value to change
 * the step.
 */
private const val ADJUST_STEP = 0.02f
