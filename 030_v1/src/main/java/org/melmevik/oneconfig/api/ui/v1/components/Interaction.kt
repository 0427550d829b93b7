/*
 * Deprecated top-level wrappers that keep the v1 API compiling by passing each call to its
 * design-ui counterpart. Arguments of v1 types such as UiSound, ControlIndication and A11yRole are
 * converted with toKit before the call. The one wrapper that returns a v1 type,
 * rememberHoverState, converts the result back with toOld, so callers keep the v1 types while the
 * behaviour lives in design-ui. Each wrapper's ReplaceWith expression names the design-ui function
 * and its arguments.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.PointerIcon
import org.melmevik.design.ui.components.control as kitControl
import org.melmevik.design.ui.components.controlInteraction as kitControlInteraction
import org.melmevik.design.ui.components.hiddenUntilHover as kitHiddenUntilHover
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.a11y.A11yRole
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld

// Bridge: forward the deprecated kit-name to the design-ui equivalent.
// ReplaceWith gives the IDE a one-click "Replace with ..." quick-fix.

@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.playUiSound. This will be removed in a later release.",
    ReplaceWith("playUiSound(sound = sound)", "org.melmevik.design.ui.components.playUiSound"),
    DeprecationLevel.WARNING,
)
/**
 * The sound is converted to the design-ui type, and the call then goes straight to the design-ui
 * playUiSound.
 */
@ExperimentalOneConfigUiApi
fun playUiSound(sound: UiSound) = org.melmevik.design.ui.components.playUiSound(sound.toKit())

@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.controlInteraction. This will be removed in a later release.",
    ReplaceWith("this.controlInteraction(interactionSource = interactionSource, shape = shape, recipe = recipe, enabled = enabled, focusRing = focusRing, pointerIcon = pointerIcon)", "org.melmevik.design.ui.components.controlInteraction"),
    DeprecationLevel.WARNING,
)
/**
 * Arguments go by position, so their order must match the design-ui controlInteraction's
 * parameters. Because enabled and focusRing are adjacent Booleans, a mismatch there would compile
 * without error. Defaults such as ControlDefaults.bare and PointerIcon.Hand are filled in on this
 * side before the call.
 */
@ExperimentalOneConfigUiApi
fun Modifier.controlInteraction(
    interactionSource: InteractionSource,
    shape: Shape? = null,
    recipe: ControlIndication = ControlDefaults.bare,
    enabled: Boolean = true,
    focusRing: Boolean = true,
    pointerIcon: PointerIcon? = PointerIcon.Hand,
): Modifier = kitControlInteraction(
    interactionSource,
    shape,
    recipe.toKit(),
    enabled,
    focusRing,
    pointerIcon,
)

@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.control. This will be removed in a later release.",
    ReplaceWith(
        "this.control(label = label, onClick = onClick, role = role, enabled = enabled, selected = selected, checked = checked, shape = shape, indication = indication, sound = sound, interactionSource = interactionSource, recipe = recipe, pointerIcon = pointerIcon, focusRing = focusRing)",
        "org.melmevik.design.ui.components.control"
    ),
    DeprecationLevel.WARNING,
)
/**
 * This forwards to design-ui control by position, and selected and checked are adjacent Boolean?
 * values whose order has to line up. If sound or recipe is null, null is forwarded rather than
 * converted, so passing sound = null sends no sound to control.
 */
@ExperimentalOneConfigUiApi
fun Modifier.oneConfigClickable(
    label: String?,
    onClick: () -> Unit,
    role: A11yRole = A11yRole.Button,
    enabled: Boolean = true,
    selected: Boolean? = null,
    checked: Boolean? = null,
    shape: Shape? = null,
    indication: Boolean = true,
    sound: UiSound? = UiSound.Click,
    interactionSource: MutableInteractionSource? = null,
    recipe: ControlIndication? = null,
    pointerIcon: PointerIcon? = PointerIcon.Hand,
    focusRing: Boolean = true,
): Modifier = kitControl(
    label,
    onClick,
    role.toKit(),
    enabled,
    selected,
    checked,
    shape,
    indication,
    sound?.toKit(),
    interactionSource,
    recipe?.toKit(),
    pointerIcon,
    focusRing,
)

@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.rememberHoverState. This will be removed in a later release.",
    ReplaceWith("rememberHoverState()", "org.melmevik.design.ui.components.rememberHoverState"),
    DeprecationLevel.WARNING,
)
/**
 * This is Composable because it calls the composable design-ui rememberHoverState. toOld runs on
 * that result each time this function recomposes.
 */
@ExperimentalOneConfigUiApi
@Composable
fun rememberHoverState(): HoverState = org.melmevik.design.ui.components.rememberHoverState().toOld()

/**
 * The only argument forwarded is the visible flag. This wrapper keeps no hover state of its own.
 */
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.hiddenUntilHover. This will be removed in a later release.",
    ReplaceWith("this.hiddenUntilHover(visible = visible)", "org.melmevik.design.ui.components.hiddenUntilHover"),
    DeprecationLevel.WARNING,
)
/**
 * The receiver is handed on to the design-ui function.
 */
@ExperimentalOneConfigUiApi
fun Modifier.hiddenUntilHover(visible: Boolean): Modifier = kitHiddenUntilHover(visible)
