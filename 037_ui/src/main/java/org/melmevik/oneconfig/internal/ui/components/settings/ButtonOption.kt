/*
 * Draws a clickable button for a settings option. Hover state drives an animated background color,
 * and a click runs the option's runnable if one is set. Width is capped by the current option
 * width, and the shape and text color come from the theme.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.internal.ui.api.settings.ButtonOptionData
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.onClick
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.accent

@Composable
internal fun ButtonOption(
    data: ButtonOptionData,
) {
    // The same interaction source feeds both the hover collection below and the onClick modifier,
    // so hover tracking follows the element that takes clicks.
    val interaction = rememberInteractionSource()
    val isHovered by interaction.collectIsHoveredAsState()
    // Hovering fades the accent to 75% opacity, and animateColorAsState eases between the two
    // colors instead of switching at once.
    val bgColor by animateColorAsState(
        if (isHovered) accent.copy(alpha = 0.75f) else accent,
    )

    Box(
        modifier = Modifier
            .widthIn(max = LocalOptionWidth.current)
            .pointerHoverIcon(PointerIcon.Hand)
            .background(bgColor, LocalTheme.current.buttonShape)
            .onClick(interactionSource = interaction, onClick = { data.runnable?.run() })
            .padding(horizontal = 16.dp, vertical = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Falls back to the label "Click" when the data has no button text.
        Text(
            text = data.buttonText ?: "Click",
            color = LocalTheme.current.accentTextColor,
            fontSize = 13.sp,
        )
    }
}
