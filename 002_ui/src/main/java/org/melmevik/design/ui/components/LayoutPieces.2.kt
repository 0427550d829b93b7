/*
 * Draws a one-line caption label whose fill, ink and optional ring are each worked out from the
 * style, tone, over-media flag and per-layer overrides. The fill is resolved first, then the ink,
 * which can depend on that fill, then the ring, which can depend on the ink. An empty label with
 * no icon takes an early path that draws only a dot and skips all of that. The resolved colours go
 * into a single Row that clips, paints, rings and pads in modifier order, then lays out the dot,
 * icon and label.
 */
package org.melmevik.design.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.design.ui.theme.legibleOn

/** Fill opacity of the [Neutral][BadgeTone.Neutral] badge: a tinted wash of the text colour. */
private val NEUTRAL_FILL_ALPHA = 0.10f

/** Opacity of the wash of the tone's own colour when the tone has no status colours. */
private val BADGE_FILL_ALPHA = 0.2f

/** Opacity of a toned [BadgeStyle.Hairline] ring, taken from the badge's ink. */
private val HAIRLINE_TONE_ALPHA = 0.5f

/** Opacity of the neutral [BadgeStyle.Hairline] ring over media. */
private val HAIRLINE_MEDIA_ALPHA = 0.5f


/**
 * A small text label: categories, counts, inline status words.
 *
 * Every badge is one line in the caption role and sized to its label. Beyond the label a badge can
 * carry a [tone], an optional [icon] ahead of the label, a [status dot][dot] ahead of both, and a
 * [style] deciding where the fill comes from. With an empty [text] and no [icon] the badge is only
 * a dot.
 *
 * ### Style
 *
 *  - [BadgeStyle.Tint] (default): the ink uses the tone; the fill is a quiet wash of that tone
 *    (the tone's subtle status colour where it has one).
 *
 *  - [BadgeStyle.Solid]: the fill is the tone's solid colour ([solidBadgeFill]), the ink a colour
 *    that reads on it ([solidBadgeContent]). An accent solid is painted with the theme's accent
 *    brush.
 *
 *  - [BadgeStyle.Tab]: [Solid][BadgeStyle.Solid]'s palette in a [HangingTabShape] by default, at
 *    least [BadgeDefaults.tabHeight] tall and with wider horizontal padding.
 *
 *  - [BadgeStyle.Hairline]: no fill at all; a ring of [BadgeDefaults.hairlineWidth] instead.
 *
 * ### Over media
 *
 * [overImage] uses the theme's on-media shadow as the fill and the on-media colour as the ink for
 * the non-solid styles. A toned hairline badge over media has its ink made legible against that
 * shadow.
 *
 * ### Colours
 *
 * [colors] overrides individual layers: an unspecified field falls back to the default above.
 *
 * @param text The label; empty for an icon-only or [dot]-only badge.
 * @param tone What the badge means; drives the ink and the fill. See [BadgeTone].
 * @param overImage Keep translucent fills legible over photography.
 * @param style How the fill is drawn. See [BadgeStyle].
 * @param icon An optional glyph ahead of the label; null for a text-only badge.
 * @param dot Prepends a dot. Defaults to on for a toned [Tint][BadgeStyle.Tint] badge over media.
 */
@ExperimentalDesignUiApi
@Composable
public fun Badge(
    text: String,
    modifier: Modifier = Modifier,
    tone: BadgeTone = BadgeTone.Neutral,
    overImage: Boolean = false,
    style: BadgeStyle = BadgeStyle.Tint,
    icon: String? = null,
    dot: Boolean = overImage && tone != BadgeTone.Neutral && style == BadgeStyle.Tint,
    contentDescription: String? = null,
    colors: BadgeColors? = null,
    shape: Shape? = null,
    labelStyle: TextStyle? = null,
    contentPadding: PaddingValues? = null,
) {
    // The theme is read once; spacing, shapes, colours and typography all come from this value.
    val theme = PolyTheme.current
    val inkOverride = colors?.content ?: Color.Unspecified
    // With no label and no icon this is only a dot.
    if (text.isEmpty() && icon == null) {
        // A specified custom ink wins over the tone even for a dot-only badge, and the description
        // is attached to the caller's modifier before the size is applied.
        if (inkOverride.isSpecified) {
            // A custom ink is drawn as a plain disc in that colour.
            val dotModifier = if (contentDescription != null) {
                modifier.semantics(mergeDescendants = false) {
                    this.contentDescription = contentDescription
                }
            } else modifier
            Box(dotModifier.size(StatusDotDefaults.size).background(inkOverride, theme.shapes.circle))
        } else {
            // Without a custom ink, the tone's own StatusDot draws the dot and receives the
            // description.
            StatusDot(tone, modifier, contentDescription = contentDescription)
        }
        // Returning here means style, overImage, the container and border overrides, shape and
        // padding have no effect on a dot-only badge.
        return
    }

    val spacing = theme.spacing
    val accent = PolyTheme.accent
    // Tab counts as solid below, so it shares Solid's fill and ink; only its shape, minimum height
    // and horizontal padding differ.
    val tab = style == BadgeStyle.Tab
    val solid = style == BadgeStyle.Solid || tab
    val hairline = style == BadgeStyle.Hairline
    val small = theme.shapes.small
    // An explicit shape skips both defaults; the tab shape is remembered against the theme's small
    // shape, so it is rebuilt only when that shape changes.
    val badgeShape = shape ?: if (tab) remember(small) { HangingTabShape(small) } else theme.shapes.pill
    val toneColor = badgeToneColor(theme, tone, accent)
    val status = badgeStatus(theme, tone)
    // The opaque surface a toned hairline ink over media is made legible against.
    val Scrim = theme.onMediaShadow.compositeOver(Color.Black)

    // A specified custom fill takes precedence over the default paths.
    val containerOverride = colors?.container ?: Color.Unspecified
    // Branch order decides the fill. Solid comes before overImage, so a solid badge over media
    // keeps its solid fill. overImage comes before hairline, so a Hairline badge with overImage
    // gets the on-media shadow rather than a transparent fill.
    val container = if (containerOverride.isSpecified) {
        containerOverride
    } else when {
        solid -> solidBadgeFill(theme, tone, accent)
        overImage -> theme.onMediaShadow
        hairline -> Color.Transparent
        tone == BadgeTone.Neutral -> theme.textColor.copy(alpha = NEUTRAL_FILL_ALPHA)
        status != null -> status.subtle
        else -> toneColor.copy(alpha = BADGE_FILL_ALPHA)
    }

    // The container is already final here, so solidBadgeContent and solidInk see the fill that is
    // actually drawn, including a caller's override.
    val contentColor = when {
        inkOverride.isSpecified -> inkOverride
        // The default solid fills come with their own ink.
        solid && tone == BadgeTone.Accent && !containerOverride.isSpecified -> theme.accentTextColor
        solid && tone == BadgeTone.Neutral && !containerOverride.isSpecified -> theme.textColor
        solid && !containerOverride.isSpecified -> solidBadgeContent(theme, tone, container)
        // A caller-supplied solid fill gets an ink derived from that fill.
        solid -> container.solidInk()
        // Only a toned hairline badge over media reaches this branch, because solid styles are
        // handled above. Its ink is made legible against Scrim, which is the shadow composited
        // over black and therefore opaque.
        overImage && hairline && tone != BadgeTone.Neutral -> dotToneColor(theme, tone, accent).legibleOn(Scrim)
        overImage -> theme.onMedia
        else -> toneColor
    }

    // Only a hairline badge or a custom border colour gets a ring.
    val borderOverride = colors?.border ?: Color.Unspecified
    // Without a border override, a non-hairline badge gets no ring. A status tone off media uses
    // the status border colour, unless a custom ink is set; then the ring becomes that ink at half
    // opacity so the two match. For example, a toned hairline badge over media falls to the last
    // branch and gets its legible ink at 0.5 alpha.
    val border = when {
        borderOverride.isSpecified -> borderOverride
        !hairline -> null
        overImage && tone == BadgeTone.Neutral -> theme.onMedia.copy(HAIRLINE_MEDIA_ALPHA)
        tone == BadgeTone.Neutral -> theme.borderColor
        status != null && !overImage -> if (inkOverride.isSpecified) contentColor.copy(HAIRLINE_TONE_ALPHA) else status.border
        else -> contentColor.copy(HAIRLINE_TONE_ALPHA)
    }

    // The fill paint. A default accent solid is a gradient; everything else is a flat color.
    val fillPaint = if (solid && tone == BadgeTone.Accent && !containerOverride.isSpecified) {
        Modifier.background(brush = theme.accentBrush, shape = badgeShape)
    } else {
        Modifier.background(color = container, shape = badgeShape)
    }

    // The horizontal padding is wider for a tab, m instead of s, and the vertical padding is xxs
    // for every style.
    val padding = contentPadding ?: PaddingValues(
        horizontal = if (tab) spacing.m else spacing.s,
        vertical = spacing.xxs,
    )
    // Merging keeps every caption field that the caller's style leaves unset.
    val textStyle = if (labelStyle == null) theme.typography.captionMedium else theme.typography.captionMedium.merge(labelStyle)

    // The description sits on the caller's modifier and so covers the whole row.
    val textSemantics = if (contentDescription != null) modifier.semantics(mergeDescendants = false) {
        this.contentDescription = contentDescription
    } else modifier
    // A tab is at least the tab height.
    val widthOwner = if (tab) Modifier.heightIn(min = BadgeDefaults.tabHeight) else Modifier
    // Modifier order matters: the minimum height comes before the shape, and clip, fill and ring
    // all use the badge shape. Padding is applied last, so the content sits inside the painted and
    // ringed area.
    Row(
        modifier = textSemantics.then(widthOwner).clip(badgeShape).then(fillPaint)
            .then(border?.let { Modifier.border(BadgeDefaults.hairlineWidth, it, badgeShape) } ?: Modifier).padding(padding),
        horizontalArrangement = Arrangement.spacedBy(spacing.xs, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The dot's default is on for a toned Tint badge over media, and it always comes before
        // the icon and the label.
        if (dot) {
            // A tone dot could disappear on a solid fill of the same tone, so the dot is drawn in
            // the badge's ink instead.
            if (solid || inkOverride.isSpecified) {
                // On a solid fill or with a custom ink the dot takes the badge's ink.
                Box(modifier = Modifier.size(StatusDotDefaults.size).background(contentColor, theme.shapes.circle))
            } else {
                StatusDot(tone)
            }
        }
        // The icon gets no description of its own and is tinted with the resolved ink.
        if (icon != null) Icon(
            icon,
            null,
            Modifier.size(BadgeDefaults.iconSize),
            contentColor,
        )
        // Limiting the label to one line keeps the badge on a single line; with empty text and an
        // icon, the badge shows only the icon.
        if (text.isNotEmpty()) LayoutText(text = text, style = textStyle, color = contentColor, maxLines = 1)
    }
}
