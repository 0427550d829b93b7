package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Delegates to [org.melmevik.design.ui.components.Switch].
 */
@Deprecated("Kept for binary compatibility, use the overload with mixed", level = DeprecationLevel.HIDDEN)
@Composable
@ExperimentalOneConfigUiApi
fun Switch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
    label: String? = null,
    trackColor: Color = Color.Unspecified,
    stateLabel: Boolean = true,
) = Switch(
    checked = checked,
    onCheckedChange = onCheckedChange,
    modifier = modifier,
    enabled = enabled,
    interactionSource = interactionSource,
    label = label,
    trackColor = trackColor,
    stateLabel = stateLabel,
    mixed = false,
)

/**
 * Delegates to [org.melmevik.design.ui.components.Switch].
 */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.Switch. This will be removed in a later release.", replaceWith = ReplaceWith("Switch(checked = checked, onCheckedChange = onCheckedChange, modifier = modifier, enabled = enabled, interactionSource = interactionSource, label = label, trackColor = trackColor, stateLabel = stateLabel, mixed = mixed)", "org.melmevik.design.ui.components.Switch"))
@Composable
@ExperimentalOneConfigUiApi
fun Switch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
    label: String? = null,
    trackColor: Color = Color.Unspecified,
    stateLabel: Boolean = true,
    mixed: Boolean = false,
) = org.melmevik.design.ui.components.Switch(
    checked = checked,
    onCheckedChange = onCheckedChange,
    modifier = modifier,
    enabled = enabled,
    interactionSource = interactionSource,
    label = label,
    trackColor = trackColor,
    stateLabel = stateLabel,
    mixed = mixed,
)
