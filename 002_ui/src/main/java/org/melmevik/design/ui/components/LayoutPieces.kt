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
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.remember
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.text.TextStyle
import org.melmevik.design.ui.theme.legibleOn
import org.melmevik.design.ui.internal.themes.resolvedStatus
import org.melmevik.design.ui.theme.UiStatusColors
import org.melmevik.design.ui.theme.contrastAgainst
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.getValue
import androidx.compose.ui.semantics.heading
import org.melmevik.design.ui.a11y.Motion
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.widthIn
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.unit.isSpecified

/**
 * The halo circle is this much wider than the dot, so an 8.dp dot gets a 10.dp halo, which is then
 * blurred by DotGlowBlur.
 */
private val DotGlowSpread: Dp = 2.dp
private val DotGlowBlur: Dp = 7.dp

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
                    .blur(DotGlowBlur)
                    .background(color, circle),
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

/*
 * Draws a one-line caption label whose fill, ink and optional ring are each worked out from the
 * style, tone, over-media flag and per-layer overrides. The fill is resolved first, then the ink,
 * which can depend on that fill, then the ring, which can depend on the ink. An empty label with
 * no icon takes an early path that draws only a dot and skips all of that. The resolved colours go
 * into a single Row that clips, paints, rings and pads in modifier order, then lays out the dot,
 * icon and label.
 */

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
        solid -> solidInk(container)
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

/*
 * The colour rules for badges: each BadgeTone maps to colours, checking the theme's resolved status
 * palette first through badgeStatus, then falling back to plain theme colours or a white-or-black
 * contrast test.
 */

/**
 * White ink is chosen when Color.White.contrastAgainst(fill) is at least this value.
 */
private val SOLID_WHITE_MIN_CONTRAST = 4.0f

/** The content color a solid-filled badge draws text/icons with. */
fun solidBadgeContent(theme: PolyThemeData, tone: BadgeTone, fill: Color): Color {
    val status = badgeStatus(theme, tone)
    // A status palette's onSolid colour takes precedence. solidInk runs only when badgeStatus is
    // null, which means Neutral or Accent, or a theme without a resolved status. For example, Danger
    // on such a theme gets white or black depending on the fill.
    return status?.onSolid ?: solidInk(fill)
}

private fun solidInk(fill: Color): Color {
    val whiteContrast = Color.White.contrastAgainst(fill)
    // White wins whenever it clears the minimum contrast; otherwise fall back to black.
    return if (whiteContrast >= SOLID_WHITE_MIN_CONTRAST) Color.White else Color.Black
}

/**
 * Gives the fill whose content colour solidBadgeContent resolves. Neutral uses the chip
 * background; the status tones use the raw theme colours.
 */
private fun solidBadgeFill(theme: PolyThemeData, tone: BadgeTone, accent: Color): Color = when (tone) {
    BadgeTone.Neutral -> theme.chipBackground
    BadgeTone.Accent -> accent
    BadgeTone.Success -> theme.success
    BadgeTone.Warning -> theme.warning
    BadgeTone.Danger -> theme.error
}

/** Status colors for [tone] from the theme's resolved status palette, or null when there are none. */
fun badgeStatus(theme: PolyThemeData, tone: BadgeTone): UiStatusColors? {
    // With no resolved status palette, every tone returns null and callers use their own fallbacks.
    val status = theme.resolvedStatus ?: return null
    return when (tone) {
        // Neutral and Accent never have status colours, even when a palette exists.
        BadgeTone.Neutral, BadgeTone.Accent -> null
        BadgeTone.Success -> status.success
        BadgeTone.Warning -> status.warning
        BadgeTone.Danger -> status.danger
    }
}

fun badgeToneColor(theme: PolyThemeData, tone: BadgeTone, accent: Color): Color {
    val status = badgeStatus(theme, tone)
    // A status palette's text colour wins; otherwise the tone's own colour is used.
    return status?.text ?: toneFillColor(theme, tone, accent)
}

private fun toneFillColor(theme: PolyThemeData, tone: BadgeTone, accent: Color): Color = when (tone) {
    BadgeTone.Neutral -> theme.mutedText
    // Accent text is adjusted to stay readable on the page surface, so it may differ from the accent
    // passed in.
    BadgeTone.Accent -> accent.legibleOn(theme.pageSurface)
    BadgeTone.Success -> theme.success
    BadgeTone.Warning -> theme.warning
    BadgeTone.Danger -> theme.error
}

/**
 * Dots take the unadjusted accent, because the legibleOn step for Accent text is skipped. Every
 * other tone matches toneFillColor.
 */
private fun dotToneColor(theme: PolyThemeData, tone: BadgeTone, accent: Color): Color =
    if (tone == BadgeTone.Accent) accent else toneFillColor(theme, tone, accent)

/**
 * A section header, either a simple caption "eyebrow" or a full section title, with
 * optional [icon], [count] badge, trailing rule, trailing edge content, and a collapsible
 * mode.
 */
@ExperimentalDesignUiApi
@Composable
fun SectionHeader(
    text: String,
    modifier: Modifier = Modifier,
    eyebrow: Boolean = true,
    icon: String? = null,
    count: Int? = null,
    expanded: Boolean? = null,
    onToggle: (() -> Unit)? = null,
    rule: Boolean = false,
    contentPadding: PaddingValues = PaddingValues(vertical = PolyTheme.current.spacing.xs),
    interactionSource: MutableInteractionSource? = null,
    textStyle: TextStyle? = null,
    color: Color = Color.Unspecified,
    hoverColor: Color = Color.Unspecified,
    uppercase: Boolean = eyebrow,
    iconSize: Dp = SectionHeaderDefaults.iconSize,
    title: (@Composable (RowScope.(style: TextStyle, color: Color) -> Unit))? = null,
    trailing: (@Composable RowScope.() -> Unit)? = null,
) {
    val theme = PolyTheme.current
    // A caller-supplied source is used as is; otherwise one is remembered so the hover state
    // survives recomposition, and the same instance is handed to the toggle modifier below so
    // hover tracking and the tint read one source.
    val source = interactionSource ?: remember { MutableInteractionSource() }
    val hovered by source.collectIsHoveredAsState()
    // An explicit textStyle always wins; otherwise eyebrows get the eyebrow type and full titles
    // the heading type.
    val style = textStyle ?: if (eyebrow) theme.typography.eyebrow else theme.typography.heading
    // This is the resting colour: an explicit colour first, then muted text for eyebrows, then the
    // normal text colour. For example, eyebrow = true with color unspecified rests at mutedText.
    val rest = when {
        color != Color.Unspecified -> color
        eyebrow -> theme.mutedText
        else -> theme.textColor
    }
    // Hover only changes the colour when the header is toggleable. A hovered toggleable eyebrow
    // with no hoverColor moves from mutedText to textColor; a plain header ignores hover.
    val target = when {
        onToggle != null && hovered ->
            if (hoverColor != Color.Unspecified) hoverColor else theme.textColor
        else -> rest
    }
    // The animated tint is shared by the icon, the default text and a custom title, so they change
    // colour together.
    val tint by Motion.animateColorAsState(target, Motion.colorSpec(), "sectionHeader")

    val toggle = if (onToggle == null) {
        // Without a toggle, descendants are merged so the icon, text and badge form a single
        // heading node.
        Modifier.semantics(mergeDescendants = true) { heading() }
    } else {
        Modifier
            .semantics { heading() }
            .control(
                label = text,
                onClick = onToggle,
                indication = false,
                interactionSource = source,
            )
    }

    Row(
        modifier = modifier
            .fillMaxWidth()
            .then(toggle)
            .padding(contentPadding),
        horizontalArrangement = Arrangement.spacedBy(theme.spacing.m),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) Icon(icon, null, Modifier.size(iconSize), tint)
        if (title != null) {
            title(style, tint)
        } else {
            // uppercase defaults to eyebrow, so eyebrows are upper-cased unless the caller
            // overrides it.
            LayoutText(
                text = if (uppercase) text.uppercase() else text,
                style = style,
                color = tint,
                modifier = if (rule) Modifier else Modifier.weight(1f),
                maxLines = 1,
            )
        }
        if (count != null) Badge(count.toString())
        if (rule) Divider(modifier = Modifier.weight(1f))
        if (expanded != null) SectionChevron(expanded = expanded)
        // Trailing content runs last, after the badge, divider and chevron, inside the row scope
        // so it can use weight or alignment.
        trailing?.invoke(this)
    }
}

/*
 * Two small decorative layout composables, both coloured from PolyTheme.current: a chevron whose
 * angle animates between two rotations, and a one-pixel-thick divider. The chevron feeds
 * Motion.animateFloatAsState into a graphicsLayer rotation, and the divider sizes and paints a
 * content-less Box.
 */

/**
 * Rotation in degrees applied through rotationZ while collapsed.
 */
private val CHEVRON_COLLAPSED = 90f

private val CHEVRON_EXPANDED = 180f

/**
 * Chevron that rotates with [expanded]. Points right when [expanded] is `false`, down when
 * it's `true`. Rotation runs through [graphicsLayer] on a plain [Icon]. Purely decorative for a11y.
 */
@ExperimentalDesignUiApi
@Composable
fun SectionChevron(
    expanded: Boolean,
    modifier: Modifier = Modifier,
) {
    // The target flips with expanded and the value animates toward it from wherever it currently
    // is.
    val rotation by Motion.animateFloatAsState(
        if (expanded) CHEVRON_EXPANDED else CHEVRON_COLLAPSED,
        Motion.tweenSpec(),
        "sectionHeaderChevron",
    )
    // Reading rotation inside the graphicsLayer lambda means that each animation frame updates
    // only the layer's rotation, not the whole composable.
    Icon(
        "up",
        null,
        modifier
            .size(SectionHeaderDefaults.chevronSize)
            .graphicsLayer { rotationZ = rotation },
        PolyTheme.current.textColorSecondary,
    )
}

/**
 * A 1.dp hairline rule between layout regions, horizontal by default or vertical when
 * [vertical] is `true`.
 */
@ExperimentalDesignUiApi
@Composable
fun Divider(
    modifier: Modifier = Modifier,
    vertical: Boolean = false,
) {
    val t = PolyTheme.current
    // The caller's modifier comes first, so its padding or weight applies before the divider fills
    // the long axis and fixes its 1.dp thickness.
    val base = if (vertical) {
        modifier
            .fillMaxHeight()
            .width(1.dp)
            .background(t.borderColor)
    } else {
        modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(t.borderColor)
    }
    // The Box has no content, so only the sized background strip is drawn.
    Box(base)
}

/*
 * Lays out a label and its value as one row that accessibility services read as a single merged
 * item, either stacked in a column or side by side in a row. Both layouts read the theme once and
 * share the small text style, with a muted color for the label and the main text color for the
 * value; the side-by-side form caps the label width and gives the value the rest.
 */

/**
 * Maximum width of the label when it is shown side by side with its value.
 */
private val KEY_VALUE_LABEL_MAX = 220.dp

/**
 * A two-column "label → value" row.
 *
 * @param stacked `false` (default) = side-by-side label/value. `true` = label above value,
 *   with [value] filling the full width.
 */
@ExperimentalDesignUiApi
@Composable
fun KeyValueRow(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    maxValueLines: Int = Int.MAX_VALUE,
    stacked: Boolean = false,
) {
    val theme = PolyTheme.current
    val style = theme.typography.small
    // Stacked form puts the label above the value with an xxs gap.
    if (stacked) {
        Column(
            modifier = modifier
                .fillMaxWidth()
                // Merge label and value into a single semantics node.
                .semantics(mergeDescendants = true) {},
            verticalArrangement = Arrangement.spacedBy(theme.spacing.xxs),
            horizontalAlignment = Alignment.Start,
        ) {
            LayoutText(label, style = style, color = theme.mutedText)
            // Only the value receives maxValueLines; the label is passed no line limit in either
            // layout.
            LayoutText(value, style = style, color = theme.textColor, modifier = Modifier.fillMaxWidth(), maxLines = maxValueLines)
        }
        // Returning here keeps the Row below from also being emitted under the Column.
        return
    }
    // Top alignment keeps the first line of a multi-line value level with the label.
    Row(
        modifier = modifier
            .fillMaxWidth()
            // Merge label and value into a single semantics node.
            .semantics(mergeDescendants = true) {},
        horizontalArrangement = Arrangement.spacedBy(theme.spacing.l),
        verticalAlignment = Alignment.Top,
    ) {
        // The label is held to at most 220dp, so a label wanting 300dp is measured within 220dp.
        LayoutText(
            label,
            style = style,
            color = theme.mutedText,
            modifier = Modifier.widthIn(max = KEY_VALUE_LABEL_MAX),
        )
        // Weighted after the label is measured, so in a 400dp row with a 220dp label the value
        // gets 400 − 220 − spacing l.
        LayoutText(
            value,
            style = style,
            color = theme.textColor,
            // Value takes the remaining width of the row.
            modifier = Modifier.weight(1f),
            maxLines = maxValueLines,
            // Right-align the value lines.
            align = TextAlign.End,
        )
    }
}

/*
 * Places caller-supplied composable slots in a column that fills its space, using the theme's
 * spacing for the toolbar's gutters and gaps. A slot passed as null is not composed at all, so a
 * page without a toolbar or side panel leaves no empty space for it.
 */

// Lays out an optional toolbar row above a body that holds the content area and,
// optionally, a side panel divided from it.
@ExperimentalDesignUiApi
@Composable
fun PageScaffold(
    modifier: Modifier = Modifier,
    toolbar: (@Composable RowScope.() -> Unit)? = null,
    sidePanel: (@Composable () -> Unit)? = null,
    sidePanelWidth: Dp = 320.dp,
    content: @Composable () -> Unit,
) {
    val spacing = PolyTheme.current.spacing
    // fillMaxSize comes after the caller's modifier, so any padding or size limits the caller sets
    // apply first.
    Column(modifier.fillMaxSize()) {
        if (toolbar != null) {
            // The toolbar is at least the large control height, centers its items vertically and
            // keeps a gap of spacing.m between them.
            Row(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = ControlSize.Large.height)
                    .padding(horizontal = spacing.pageGutter, vertical = spacing.m),
                horizontalArrangement = Arrangement.spacedBy(spacing.m),
                verticalAlignment = Alignment.CenterVertically,
                content = toolbar,
            )
        }
        // weight(1f) gives this row all the height the toolbar leaves, or the whole column when
        // there is no toolbar.
        Row(Modifier.fillMaxWidth().weight(1f)) {
            // The content takes the width left by the fixed panel: 1000dp with the default 320dp
            // panel leaves 680dp, minus the divider.
            Box(Modifier.weight(1f).fillMaxHeight()) { content() }
            if (sidePanel != null) {
                // The divider is composed only with a panel, so content alone has no trailing
                // separator.
                Divider(vertical = true)
                Box(Modifier.width(sidePanelWidth).fillMaxHeight()) { sidePanel() }
            }
        }
    }
}

/*
 * Shows caller content in a column inside a bordered, clipped box that sits centred within
 * whatever space it is given. The surface value picks the background colour and shape from the
 * current PolyTheme. When scrolling is on, a single scroll state drives both the column and an
 * overlaid scrollbar, so the two stay in step.
 */

/*
 * A panel that centres its column content inside a themed, optionally scrollable box.
 */
@ExperimentalDesignUiApi
@Composable
fun CenteredPanel(
    modifier: Modifier = Modifier,
    width: Dp = 650.dp,
    scrollable: Boolean = true,
    maxHeight: Dp = Dp.Unspecified,
    surface: CenteredPanelSurface = CenteredPanelSurface.Popup,
    contentPadding: Dp = Dp.Unspecified,
    content: @Composable ColumnScope.() -> Unit,
) {
    val theme = PolyTheme.current
    val spacing = theme.spacing
    // The same shape is used for clip, background and border, so the content, fill and outline all
    // share one outline.
    val shape = if (surface == CenteredPanelSurface.Sidebar) theme.backgroundShape else theme.shapes.large
    val background = when (surface) {
        CenteredPanelSurface.Popup -> theme.popupBackground
        CenteredPanelSurface.Card -> theme.modCardBackground
        CenteredPanelSurface.Sidebar -> theme.sidebarBackground
    }
    // An unspecified value falls back to the theme's xxl spacing, while any given value such as
    // 8.dp is used as it is.
    val padding = if (contentPadding.isSpecified) contentPadding else spacing.xxl

    // Filling the parent and then insetting by xl spacing keeps the panel off the edges of its
    // container.
    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(spacing.xl),
        contentAlignment = Alignment.Center,
    ) {
        // Because widthIn comes before fillMaxWidth, the box grows to the given width at most and
        // shrinks when the parent is narrower.
        Box(
            modifier = Modifier
                .widthIn(max = width)
                .then(if (maxHeight.isSpecified) Modifier.heightIn(max = maxHeight) else Modifier)
                .fillMaxWidth()
                .clip(shape)
                .background(background, shape)
                .border(1.dp, theme.borderColor, shape),
            contentAlignment = Alignment.TopStart,
        ) {
            // The scroll state is created outside the Column so the scrollbar adapter reads the
            // same state the column scrolls with.
            val scrollState = rememberScrollState()
            // Padding is applied after verticalScroll, so it sits inside the scrolled content and
            // moves with it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(if (scrollable) Modifier.verticalScroll(scrollState) else Modifier)
                    .padding(padding),
                verticalArrangement = Arrangement.spacedBy(spacing.l),
                horizontalAlignment = Alignment.Start,
                content = content,
            )
            if (scrollable) {
                // matchParentSize sizes this overlay to the panel without changing how the panel
                // is measured, so the scrollbar spans the panel's full height.
                Box(
                    modifier = Modifier.matchParentSize(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    VerticalScrollbar(
                        adapter = rememberScrollbarAdapter(scrollState),
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .fillMaxHeight()
                            .padding(horizontal = spacing.xxs, vertical = spacing.m),
                    )
                }
            }
        }
    }
}
