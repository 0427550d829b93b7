/*
 * Draws a small coloured status dot from the current PolyTheme. StatusDot picks its colour, either
 * the theme's accent text colour or a per-tone colour from dotToneColor, and paints a circle of
 * the requested size. With glow on, a larger blurred circle in the same colour is stacked beneath
 * the sharp one inside a centred Box. The caller's modifier, plus an optional content description,
 * goes only on the outermost Box.
 */
package org.melmevik.design.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.design.ui.theme.PolyThemeData

private val BADGE_FILL_ALPHA = 0.16f
private val HAIRLINE_MEDIA_ALPHA = 0.3f
private val HAIRLINE_TONE_ALPHA = 0.5f
private val SOLID_WHITE_MIN_CONTRAST = 3.0f
private val NEUTRAL_FILL_ALPHA = 0.08f
private val CHEVRON_COLLAPSED = 90.0f
private val CHEVRON_EXPANDED = 180.0f
/**
 * The halo circle is this much wider than the dot, so an 8.dp dot gets a 10.dp halo, which is then
 * blurred by DotGlowBlur.
 */
private val DotGlowSpread: Dp = 2.dp
private val DotGlowBlur: Dp = 7.dp
private val KEY_VALUE_LABEL_MAX: Dp = 160.dp

// region StatusDot

/**
 * A small coloured dot.
 *
 * With `glow = true` the dot is drawn with a soft blurred halo behind it. Pass [onAccent] in places
 * where the parent panel already uses the accent colour as its background (for example, the active
 * SegmentedControl segment), so the dot uses the theme's accent text colour instead of inheriting
 * the accent.
 *
 * Decorative unless [contentDescription] is set.
 */
@ExperimentalDesignUiApi
@Composable
public fun StatusDot(
    tone: BadgeTone = BadgeTone.Accent,
    modifier: Modifier = Modifier,
    size: Dp = StatusDotDefaults.size,
    glow: Boolean = false,
    onAccent: Boolean = false,
    contentDescription: String? = null,
) {
    val theme = PolyTheme.current
    val circle = theme.shapes.circle
    // onAccent takes priority, so tone is ignored whenever it is true.
    val color = if (onAccent) theme.accentTextColor else dotToneColor(theme, tone, PolyTheme.accent)
    // A semantics node is only added when a description is given.
    val a11y = if (contentDescription != null) {
        modifier.semantics { this.contentDescription = contentDescription }
    } else {
        modifier
    }

    if (glow) {
        // The outer Box is sized by its children, so with glow its footprint is size plus the
        // spread.
        Box(a11y, contentAlignment = Alignment.Center) {
            // This Box is declared first so it paints behind the sharp dot.
            Box(
                modifier = Modifier
                    .size(size + DotGlowSpread)
                    .background(color, circle)
                    .blur(DotGlowBlur),
            )
            Box(
                modifier = Modifier
                    .size(size)
                    .background(color, circle),
            )
        }
    } else {
        Box(
            modifier = a11y
                .size(size)
                .background(color, circle),
        )
    }
}

/**
 * Neutral maps to the onSurface colour. Because this when is used as an expression, every
 * BadgeTone needs a branch.
 */
private fun dotToneColor(theme: PolyThemeData, tone: BadgeTone, accent: Color): Color = when (tone) {
    BadgeTone.Neutral -> theme.onSurface
    BadgeTone.Accent -> theme.accent
    BadgeTone.Success -> theme.success
    BadgeTone.Warning -> theme.warning
    BadgeTone.Danger -> theme.danger
}
