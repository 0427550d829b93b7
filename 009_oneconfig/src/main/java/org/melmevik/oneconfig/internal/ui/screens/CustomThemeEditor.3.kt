/*
 * Builds pieces of a "start from" picker for the custom theme editor: a clickable row that shows a
 * preview slot beside a name, and a dashed placeholder preview. The row's hover state comes from
 * one interaction source that both tracks hover and receives clicks, and it decides the row
 * background.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.keepSearchFocus
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.themes.localTheme

@Composable
private fun StartFromRow(name: String, preview: @Composable () -> Unit, onPick: () -> Unit) {
    val theme = localTheme.current
    // One source is passed to both hoverable and clickable, so the hovered flag read below
    // reflects the same pointer the click handler sees.
    val source = rememberInteractionSource()
    val hovered by source.collectIsHoveredAsState()

    Row(
        Modifier
            .fillMaxWidth()
            .background(if (hovered) theme.modCardBackground else Color.Transparent, theme.buttonShape)
            .hoverable(source)
            .keepSearchFocus()
            .clickable(interactionSource = source, indication = null, onClick = onPick)
            .pointerHoverIcon(PointerIcon.Hand)
            .padding(6.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        preview()
        // Long names are kept to one line and cut with an ellipsis, so every row keeps the same
        // height.
        Text(name, color = theme.textColor, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * The caller's modifier sets the size; matchParentSize makes the canvas take that size, so the
 * outline fits whatever bounds the preview is given.
 */
@Composable
private fun EmptyCustomPreview(modifier: Modifier) {
    val theme = localTheme.current
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // Placeholder box with a plus icon in the middle.
        Canvas(Modifier.matchParentSize()) {
            // Intervals 4f on and 3f off are in pixels, while the stroke width and corner radius
            // go from dp to pixels through toPx.
            drawRoundRect(
                color = theme.dividerColor,
                size = size,
                cornerRadius = androidx.compose.ui.geometry.CornerRadius(theme.buttonRadius.toPx()),
                style = Stroke(width = 1.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(4f, 3f))),
            )
        }
        // Drawn after the canvas, so the icon sits on top of the outline and is centred by the Box
        // alignment.
        Icon("plus", tint = theme.textColorSecondary, modifier = Modifier.size(18.dp))
    }
}
