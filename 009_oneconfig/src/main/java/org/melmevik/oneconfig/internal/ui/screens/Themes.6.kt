/*
 * Builds two small themed UI pieces: a square glass icon button and a tooltip wrapper for hints.
 * The button reads the current theme once and draws its shape, colours and border from it. The
 * tooltip wrapper passes its caller's content to Tooltip as the anchor.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.internal.ui.api.Tooltip
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.glassHover
import org.melmevik.oneconfig.internal.ui.components.keepSearchFocus
import org.melmevik.oneconfig.internal.ui.components.liquidGlass
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

/**
 * Used as both width and height, so the button is a 36dp square.
 */
private val VariantToggleHeight = 36.dp

/**
 * Centred in the 36dp button, a 14dp icon leaves (36 - 14) / 2 = 11dp on each side.
 */
private val ControlButtonIconSize = 14.dp
private val ControlButtonBorder = 1.dp
/**
 * Passed to glassHover; it is thinner than the fixed 1dp border.
 */
private val HoverStrokeWidth = 0.75.dp


/**
 * A square glass button showing [icon] centred in it; invokes [onClick] when clicked.
 */
@Composable
private fun SquareControlButtonBody(icon: String, onClick: () -> Unit) {
    val theme = LocalTheme.current
    val source = rememberInteractionSource()
    // Every shaped modifier uses theme.buttonShape so glass, fill, border and hover outline line
    // up; indication = null means clickable draws no default press effect.
    Box(
        Modifier
            .size(VariantToggleHeight)
            .liquidGlass(shape = theme.buttonShape)
            .background(theme.componentBackground, theme.buttonShape)
            .border(ControlButtonBorder, theme.borderColor, theme.buttonShape)
            .glassHover(theme.buttonShape, HoverStrokeWidth)
            .keepSearchFocus()
            .clickable(interactionSource = source, indication = null, onClick = onClick)
            .pointerHoverIcon(PointerIcon.Hand),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            icon,
            theme.textColorSecondary,
            modifier = Modifier.size(ControlButtonIconSize)
        )
    }
}

/**
 * Shows [text] in a tooltip, at most 220dp wide and aligned to the top centre, over [content].
 */
@Composable
fun ThemeHint(text: String, content: @Composable () -> Unit) {
    // Only a maximum width is set, so short hints keep their natural width.
    Tooltip(
        content = { Text(text) },
        modifier = Modifier.widthIn(max = 220.dp),
        alignment = Alignment.TopCenter,
        anchor = content
    )
}
