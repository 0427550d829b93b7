/*
 * Three overloads of IconButton, all hidden deprecated so compiled callers still link but new
 * source cannot call them, forward their arguments to the private BareIconButton. The first two
 * overloads fill in fixed styling, and the third passes every argument through unchanged.
 * BareIconButton shares one interaction source between the click handling and the hover tracking.
 * From the hover and enabled state it animates the icon tint and an optional border colour, then
 * draws a clickable Icon.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.a11y.Motion
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme

/**
 * Alpha applied to the theme's secondary text colour to tint a disabled icon.
 */
private const val BARE_DISABLED_ALPHA = 0.35f

/** Deprecated bare-icon widget retained only for ABI stability. */
@Deprecated(
    message = "Kept for binary compatibility",
    level = DeprecationLevel.HIDDEN,
)
@ExperimentalOneConfigUiApi
@Composable
fun IconButton(iconName: String, modifier: Modifier, onClick: () -> Unit) {
    // Always enabled and never bordered; the icon rests at 70% text-colour alpha and goes to full
    // text colour on hover.
    BareIconButton(
        iconName = iconName,
        modifier = modifier,
        foreground = OneConfigTheme.current.textColor.copy(alpha = 0.7f),
        hoveredForeground = OneConfigTheme.current.textColor,
        enabled = true,
        hoverBorder = false,
        onClick = onClick,
    )
}

/** Deprecated bare-icon widget retained only for ABI stability. */
@Deprecated(
    message = "Kept for binary compatibility",
    level = DeprecationLevel.HIDDEN,
)
@ExperimentalOneConfigUiApi
@Composable
fun IconButton(iconName: String, modifier: Modifier, enabled: Boolean, onClick: () -> Unit) {
    // Same styling as the overload above, except that the caller decides whether the button is
    // enabled.
    val theme = OneConfigTheme.current
    BareIconButton(
        iconName = iconName,
        modifier = modifier,
        foreground = theme.textColor.copy(alpha = 0.7f),
        hoveredForeground = theme.textColor,
        enabled = enabled,
        hoverBorder = false,
        onClick = onClick,
    )
}

/** Deprecated bare-icon widget retained only for ABI stability. */
@Deprecated(
    message = "Kept for binary compatibility",
    level = DeprecationLevel.HIDDEN,
)
@ExperimentalOneConfigUiApi
@Composable
fun IconButton(
    iconName: String,
    modifier: Modifier,
    foreground: Color,
    hoveredForeground: Color,
    enabled: Boolean,
    hoverBorder: Boolean,
    onClick: () -> Unit,
) {
    BareIconButton(
        iconName = iconName,
        modifier = modifier,
        foreground = foreground,
        hoveredForeground = hoveredForeground,
        enabled = enabled,
        hoverBorder = hoverBorder,
        onClick = onClick,
    )
}

@Composable
private fun BareIconButton(
    iconName: String,
    modifier: Modifier,
    foreground: Color,
    hoveredForeground: Color,
    enabled: Boolean,
    hoverBorder: Boolean,
    onClick: () -> Unit,
) {
    val theme = OneConfigTheme.current
    // Remembered so the same source outlives recomposition; the clickable modifier feeds hover
    // events into it, and collectIsHoveredAsState reads them back.
    val source = remember { MutableInteractionSource() }
    val hovered by source.collectIsHoveredAsState()
    // Disabled takes precedence over hover, so a hovered disabled icon still shows the secondary
    // colour at 0.35 alpha.
    val iconTint by Motion.animateColorAsState(
        target = when {
            !enabled -> theme.textColorSecondary.copy(alpha = BARE_DISABLED_ALPHA)
            hovered -> hoveredForeground
            else -> foreground
        },
        label = "bareIconTint",
    )
    // The border is visible only when hoverBorder, enabled and hovered all hold; otherwise it
    // animates to the same colour at zero alpha, so only the alpha changes.
    val borderColor by Motion.animateColorAsState(
        target = if (hoverBorder && enabled && hovered) {
            theme.borderColor
        } else {
            theme.borderColor.copy(alpha = 0f)
        },
        label = "bareIconBorder",
    )

    val clickShape = theme.buttonShape
    // The clickable comes first in the chain, so it wraps the caller's modifier and the border,
    // and its shape matches the border's.
    Icon(
        name = iconName,
        modifier = Modifier
            .oneConfigClickable(
                interactionSource = source,
                enabled = enabled,
                shape = clickShape,
                label = null,
                onClick = onClick,
            )
            .then(modifier)
            .then(
                if (hoverBorder) {
                    // The 4dp padding keeps the icon clear of the 1dp border, and only bordered
                    // icons get it.
                    Modifier
                        .border(1.dp, borderColor, clickShape)
                        .padding(4.dp)
                } else {
                    Modifier
                }
            ),
        tint = iconTint,
    )
}
