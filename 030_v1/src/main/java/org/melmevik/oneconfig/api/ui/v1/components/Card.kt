/*
 * A deprecated v1 Card composable that forwards every argument to the design-ui Card. The
 * v1-specific types (border, role, sound, recipe and selection style) are converted with the
 * compat toKit helpers. The Compose types, the callbacks, the label and the content slot pass
 * through unchanged.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import kotlin.ReplaceWith
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.a11y.A11yRole
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit

/** @see org.melmevik.design.ui.components.Card — moved to design-ui. */
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.Card. This will be removed in a later release.",
    ReplaceWith(
        "Card(modifier = modifier, onClick = onClick, label = label, selected = selected, enabled = enabled, " +
            "shape = shape, hoverGlow = hoverGlow, border = border, borderColor = borderColor, role = role, " +
            "sound = sound, recipe = recipe, selectionStyle = selectionStyle, interactionSource = interactionSource, " +
            "contentPadding = contentPadding, content = content)",
        "org.melmevik.design.ui.components.Card",
    ),
)
/**
 * The role default checks only whether selected is non-null, not its value. So selected = false
 * still yields A11yRole.Option, and only an omitted or null selected yields Button. A null sound
 * or recipe stays null through the safe calls instead of being converted. Border, role and
 * selectionStyle are non-null and are always converted.
 */
@ExperimentalOneConfigUiApi
@Composable
fun Card(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    label: String? = null,
    selected: Boolean? = null,
    enabled: Boolean = true,
    shape: Shape? = null,
    hoverGlow: Boolean = true,
    border: CardBorder = CardBorder.Gradient,
    borderColor: Color? = null,
    role: A11yRole = if (selected != null) A11yRole.Option else A11yRole.Button,
    sound: UiSound? = UiSound.Click,
    recipe: ControlIndication? = null,
    selectionStyle: CardSelectionStyle = SelectionDefaults.card,
    interactionSource: MutableInteractionSource? = null,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    content: @Composable BoxScope.() -> Unit,
) = org.melmevik.design.ui.components.Card(
    modifier = modifier,
    onClick = onClick,
    label = label,
    selected = selected,
    enabled = enabled,
    shape = shape,
    hoverGlow = hoverGlow,
    border = border.toKit(),
    borderColor = borderColor,
    role = role.toKit(),
    sound = sound?.toKit(),
    recipe = recipe?.toKit(),
    selectionStyle = selectionStyle.toKit(),
    interactionSource = interactionSource,
    contentPadding = contentPadding,
    content = content,
)
