package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.State
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.geometry.center
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private val ModCardToggleGlow: Dp = 6.dp
private val CardToggleIconSize: Dp = 13.dp

// Radial glow behind the favorite star: fades out from the icon's edge to the glow radius,
// drawn only while the glow animation is above zero.
private fun CacheDrawScope.drawFavoriteStarGlow(glowColor: Color, glow: State<Float>): DrawResult {
    val radius = (CardToggleIconSize / 2 + ModCardToggleGlow).toPx()
    // Stop fraction: 6.5dp / 12.5dp * 0.6 = 0.312 of the radius, so the brightest stop sits inside
    // the icon's edge.
    val inner = (CardToggleIconSize / 2).toPx() / radius * 0.6f
    val brush = Brush.radialGradient(
        inner to glowColor.copy(alpha = 0.41f),
        inner + (1f - inner) * 0.4f to glowColor.copy(alpha = 0.25f),
        inner + (1f - inner) * 0.8f to glowColor.copy(alpha = 0.09f),
        1f to Color.Transparent,
        center = size.center,
        radius = radius,
    )
    // The brush depends only on size, so it stays cached; glow is read at draw time, so animating
    // it redraws without rebuilding the brush.
    return onDrawBehind {
        if (glow.value > 0f) drawCircle(brush, radius, alpha = glow.value)
    }
}

// The corner toggles are never focus targets.
private fun FocusProperties.disableCardCornerToggleFocus() {
    canFocus = false
}

private fun GraphicsLayerScope.applyCardCornerToggleEmphasis(emphasis: State<Float>) {
    // Read inside the layer block so emphasis changes update the layer without recomposition.
    alpha = emphasis.value
}
