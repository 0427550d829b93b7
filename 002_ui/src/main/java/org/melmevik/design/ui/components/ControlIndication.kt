package org.melmevik.design.ui.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.theme.PolyThemeData

/**
 * A control's own overlay recipe: the alphas, tone, and layer its interaction states draw with,
 * and whether hovering also draws a border.
 *
 * Null alphas fall back to a fixed constant for the Darken [tone], otherwise to the theme's own
 * token ([PolyThemeData.hoverOverlayAlpha] / [PolyThemeData.pressedOverlayAlpha]).
 */
@ExperimentalDesignUiApi
@Immutable
class ControlIndication(
    val hoverAlpha: Float? = null,
    val pressedAlpha: Float? = null,
    val tone: OverlayTone = OverlayTone.Auto,
    val layer: OverlayLayer = OverlayLayer.Over,
    val hoverBorder: Boolean = false,
    val borderWidth: Dp = 1.dp,
) {
    /** The hover tint alpha for [theme]. */
    fun hoverAlpha(theme: PolyThemeData): Float =
        hoverAlpha ?: if (tone == OverlayTone.Darken) DARKEN_HOVER_ALPHA else theme.hoverOverlayAlpha

    /** The pressed tint alpha for [theme]. */
    fun pressedAlpha(theme: PolyThemeData): Float =
        pressedAlpha ?: if (tone == OverlayTone.Darken) DARKEN_PRESSED_ALPHA else theme.pressedOverlayAlpha

    /** The color interaction states draw in for [theme]. */
    fun toneColor(theme: PolyThemeData): Color = when (tone) {
        // Auto follows the theme's text color, while Darken and Lighten are fixed. Only Darken
        // swaps the null-alpha fallback to constants. So ControlIndication(tone =
        // Darken).hoverAlpha(theme) ignores the theme, while Lighten with null alphas still uses
        // theme tokens. An explicit alpha such as 0f overrides both.
        OverlayTone.Auto -> theme.textColor
        OverlayTone.Darken -> Color.Black
        OverlayTone.Lighten -> Color.White
    }

    /** Returns a copy with the given values replaced. */
    fun copy(
        hoverAlpha: Float? = this.hoverAlpha,
        pressedAlpha: Float? = this.pressedAlpha,
        tone: OverlayTone = this.tone,
        layer: OverlayLayer = this.layer,
        hoverBorder: Boolean = this.hoverBorder,
        borderWidth: Dp = this.borderWidth,
    ): ControlIndication = ControlIndication(hoverAlpha, pressedAlpha, tone, layer, hoverBorder, borderWidth)
}
