package org.melmevik.design.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.util.Locale
import org.melmevik.design.ui.theme.PolyTheme

/** The hint line sits at this alpha of the secondary text colour. */
private val HINT_ALPHA = 0.78f

/** The wheel's centre: either the consumer's [center] content or the hovered item's / title's text lines. */
@Composable
private fun WheelHub(
    hovered: RadialMenuItem?,
    title: String?,
    subtitle: String?,
    eyebrow: String?,
    hint: String?,
    hub: Dp,
    shape: Shape,
    surface: Color,
    glass: Boolean,
    text: WheelText,
    center: (@Composable (hovered: RadialMenuItem?) -> Unit)?,
) {
    val theme = PolyTheme.current
    val spacing = theme.spacing
    // Padding comes last, so it insets only the text, not the clipped background or the border.
    Box(
        modifier = Modifier
            .size(hub)
            .then(if (glass) Modifier.polyGlassSurface(shape, true) else Modifier)
            .clip(shape)
            .background(surface)
            .border(1.dp, theme.borderColor, shape)
            .padding(horizontal = spacing.l + spacing.xxs, vertical = spacing.l),
        contentAlignment = Alignment.Center,
    ) {
        // The consumer owns the entire centre, so none of the slots render.
        if (center != null) {
            center(hovered)
            // This returns from the Box content only.
            return@Box
        }
        // The hovered item takes the centre while one is highlighted.
        val headline = hovered?.label ?: title
        // A hovered item's detail replaces the subtitle even when that detail is null, so the
        // subtitle never shows under a hovered label. The headline, by contrast, falls back to the
        // title.
        val detail = if (hovered != null) hovered.detail else subtitle
        val secondary = theme.textColorSecondary
        Column(
            verticalArrangement = Arrangement.spacedBy(spacing.xxs),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (eyebrow != null) {
                // Locale.ROOT keeps the uppercased eyebrow the same on every device locale.
                LayoutText(
                    text = eyebrow.uppercase(Locale.ROOT),
                    style = text.eyebrow,
                    color = secondary,
                    maxLines = 1,
                    textAlign = TextAlign.Center,
                )
            }
            if (headline != null) {
                LayoutText(
                    text = headline,
                    style = text.headline,
                    color = theme.textColor,
                    maxLines = 2,
                    textAlign = TextAlign.Center,
                )
            }
            if (detail != null) {
                LayoutText(
                    text = detail,
                    style = text.detail,
                    color = secondary,
                    maxLines = 2,
                    textAlign = TextAlign.Center,
                )
            }
            // Each slot is skipped when null, so spacedBy only puts gaps between lines that
            // actually render.
            if (hint != null) {
                // The hint alpha scales the secondary colour's own alpha rather than replacing it,
                // e.g. 0.5 × 0.78 = 0.39, so the hint stays fainter than the detail.
                LayoutText(
                    text = hint,
                    style = text.hint,
                    color = secondary.copy(alpha = secondary.alpha * HINT_ALPHA),
                    maxLines = 2,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
