package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import org.melmevik.oneconfig.api.ui.v1.a11y.Motion
import org.melmevik.oneconfig.api.ui.v1.components.ControlSize
import org.melmevik.oneconfig.api.ui.v1.components.IconButton
import org.melmevik.oneconfig.api.ui.v1.components.IconButtonDefaults
import org.melmevik.oneconfig.api.ui.v1.components.IconButtonStyle
import org.melmevik.oneconfig.api.ui.v1.components.InteractionStateSource
import org.melmevik.oneconfig.api.ui.v1.components.hiddenUntilHover
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.cornerRadiusOrNull

// Small toggle shown in a card corner; without interaction it renders as a plain icon.
@Composable
private fun CardCornerToggle(
    icon: String,
    label: String,
    color: Color,
    shown: Boolean,
    emphasized: Boolean,
    interactive: Boolean,
    modifier: Modifier = Modifier,
    shape: Shape = IconButtonDefaults.shape(IconButtonStyle.Ghost),
    onClick: () -> Unit,
) {
    // The same source is handed to IconButton, so `hovered` tracks the button's hover.
    val interaction = remember { InteractionStateSource() }
    val hovered = interaction.hovered
    // Animates between full opacity when emphasized or hovered and 0.6 otherwise.
    val emphasis by Motion.animateFloatAsState(if (emphasized || hovered) 1f else 0.6f)
    val fadeMod = modifier
        .size(CardToggleSize)
        .hiddenUntilHover(shown)
        .focusProperties {
            canFocus = false
        }
        .graphicsLayer { alpha = emphasis }

    // Same size, hover fade and alpha, but with no click handler or content description.
    if (!interactive) {
        Box(modifier = fadeMod, contentAlignment = Alignment.Center) {
            Icon(
                icon,
                color,
                Modifier.size(CardToggleIconSize),
            )
        }
        return
    }

    IconButton(
        icon = icon,
        contentDescription = label,
        onClick = onClick,
        modifier = fadeMod,
        iconSize = ControlSize.Large,
        tooltip = null,
        enabledTint = color,
        interactionSource = interaction,
        shape = shape,
    )
}

// Outer corner follows the card radius minus the inset; the other corners use the button
// radius, capped at a quarter of the toggle size. Falls back to the ghost button shape.
@Composable
private fun cardCornerShape(): Shape {
    val theme = LocalTheme.current
    val ghost = IconButtonDefaults.shape(IconButtonStyle.Ghost)
    // Either theme shape lacking a readable corner radius drops back to the ghost shape.
    val cardR = theme.modCardShape.cornerRadiusOrNull() ?: return ghost
    val btnR = theme.buttonShape.cornerRadiusOrNull() ?: return ghost
    val radius = minOf(btnR, CardToggleSize / 4)
    // The outer corner is never tighter than the inner ones. With a card radius of 12 and an inset
    // of 4 it gets 8, and if the subtraction falls below `radius` it is raised to `radius`.
    val carrier = (cardR - CardToggleInset).coerceAtLeast(radius)
    // Keyed on both radii so a new shape is built only when one changes.
    return remember(carrier, radius) {
        // Arguments run top-start, top-end, bottom-end, bottom-start, so only the top-start corner
        // follows the card.
        RoundedCornerShape(carrier, radius, radius, radius)
    }
}
