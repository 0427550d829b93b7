/*
 * Renders a private glass-styled editor button and formats colors as hex strings. EditorButton
 * derives a fill and an ink color from its selected and danger flags, then draws a fixed-height
 * row with a glass surface, border, hover effect and click handling, holding an optional icon and
 * a one-line label. opaqueHex drops the alpha channel and prints the remaining 24 RGB bits as
 * uppercase hex.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.glassHover
import org.melmevik.oneconfig.internal.ui.components.keepSearchFocus
import org.melmevik.oneconfig.internal.ui.components.liquidGlass
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.accent

/**
 * Fixed height for every EditorButton row, whatever its label or icon.
 */
private val EditorControlHeight = 32.dp

/**
 * One red serves as danger fill, danger ink and, at 60% alpha, danger border, so the three stay
 * matched.
 */
private val DangerColor = Color(0xFFE57373)

/**
 * A glass-surfaced editor button. [selected] fills it with the accent; [danger] tints a
 * delete-style button.
 */
@Composable
private fun EditorButton(
    label: String,
    icon: String? = null,
    selected: Boolean = false,
    danger: Boolean = false,
    onClick: () -> Unit,
) {
    val theme = LocalTheme.current
    val interaction = rememberInteractionSource()
    val shape = theme.buttonShape
    // Selected and danger gives solid red and selected alone gives the accent. Any unselected
    // button keeps the normal background, so an unselected delete button is marked only by its ink
    // and border.
    val fill = when {
        selected && danger -> DangerColor
        selected -> accent
        else -> theme.componentBackground
    }
    // Ink follows the fill so text stays readable: white on red, accentTextColor on the accent,
    // and red text on the neutral background for an unselected danger button.
    val ink = when {
        selected && danger -> Color.White
        selected -> theme.accentTextColor
        danger -> DangerColor
        else -> theme.textColor
    }
    // Padding comes after clickable, so the click and hover area covers the whole button and not
    // just its content.
    Row(
        Modifier.height(EditorControlHeight).liquidGlass(shape).background(fill, shape)
            .border(
                1.dp,
                when {
                    // Danger is checked first, so a selected danger button still gets a red border
                    // instead of a transparent one.
                    danger -> DangerColor.copy(alpha = 0.6f)
                    selected -> Color.Transparent
                    else -> theme.borderColor
                },
                shape,
            )
            .glassHover(shape, 0.75.dp)
            .keepSearchFocus()
            .clickable(interaction, null, onClick = onClick)
            .pointerHoverIcon(PointerIcon.Hand)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With a null icon no Icon is emitted, so spacedBy adds no 8dp gap before the label.
        if (icon != null) {
            Icon(icon, ink, Modifier.size(14.dp))
        }
        Text(label, color = ink, fontSize = 13.sp, maxLines = 1)
    }
}

// --- Small helpers ----------------------------------------------------------------------------------------------------

/** Hex ("#RRGGBB") for the opaque form of [this] color. */
private fun Color.opaqueHex(): String = String.format("#%06X", toArgb() and 0xFFFFFF)
