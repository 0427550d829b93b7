/*
 * Holds deprecated interaction helpers. rememberInteractionSource forwards to design-ui. Both
 * onClick overloads funnel into clickWithSound, which makes the modifier clickable and plays a
 * click sound before running the callback.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.melmevik.design.ui.components.UiSound
import org.melmevik.design.ui.components.playUiSound
import org.melmevik.design.ui.internal.components.keepSearchFocus
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.rememberInteractionSource. This will be removed in a later release.",
    ReplaceWith("rememberInteractionSource()", "org.melmevik.design.ui.components.rememberInteractionSource"),
)
@Composable
@ExperimentalOneConfigUiApi
fun rememberInteractionSource(): MutableInteractionSource = org.melmevik.design.ui.components.rememberInteractionSource()

@Deprecated(
    "Use control, which adds the accessibility label and role. This will be removed in a later release.",
    ReplaceWith("control(null, onClick, indication = false, interactionSource = interactionSource)", "org.melmevik.design.ui.components.control"),
)
/**
 * This overload always passes enabled = true.
 */
@ExperimentalOneConfigUiApi
fun Modifier.onClick(
    interactionSource: MutableInteractionSource,
    onClick: () -> Unit,
): Modifier = clickWithSound(interactionSource, true, onClick)

@Deprecated(
    "Use control, which adds the accessibility label and role. This will be removed in a later release.",
    ReplaceWith(
        "control(null, onClick, enabled = enabled, indication = false, interactionSource = interactionSource)",
        "org.melmevik.design.ui.components.control",
    ),
)
@ExperimentalOneConfigUiApi
fun Modifier.onClick(
    interactionSource: MutableInteractionSource,
    enabled: Boolean,
    onClick: () -> Unit,
): Modifier = clickWithSound(interactionSource, enabled, onClick)

/**
 * When enabled, keepSearchFocus is applied before clickable; a disabled control skips it. The
 * sound plays inside the click lambda, ahead of onClick, so it sounds only when clickable delivers
 * a click, which it does not do while disabled. Passing indication = null means this modifier
 * draws no press feedback, yet the given interactionSource still receives the interactions.
 */
private fun Modifier.clickWithSound(
    interactionSource: MutableInteractionSource,
    enabled: Boolean,
    onClick: () -> Unit,
): Modifier =
    (if (enabled) keepSearchFocus() else this).clickable(
        interactionSource = interactionSource,
        indication = null,
        enabled = enabled,
        onClick = {
            playUiSound(UiSound.Click)
            onClick()
        },
    )
