package org.melmevik.design.ui.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.isUnspecified
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MultiContentMeasurePolicy
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.internal.themes.resolvedStates
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.design.ui.theme.PolyThemeData
import org.melmevik.design.ui.theme.ThemeStyle
import org.melmevik.design.ui.theme.contrastAgainst

/**
 * The contrast ratio white ink must reach against a `DangerFilled` fill; below it the
 * label and icon switch to black.
 */
private val DANGER_FILLED_WHITE_MIN_CONTRAST = 3f

/**
 * How button presses react per [ControlStyle]: `Ghost` gets an underlay, `Tinted`,
 * `Glass` and `Footer` react on press only, and the solid and bordered styles drop the
 * indication when rendered as [glass] (`Primary`/`DangerFilled` also when a state
 * overlay already shows the state).
 */
fun buttonIndication(
    style: ControlStyle, glass: Boolean = true, stateOverlay: Boolean = false,
): ControlIndication? = when (style) {
    ControlStyle.Ghost -> ControlDefaults.Underlay
    ControlStyle.Tinted, ControlStyle.Glass, ControlStyle.Footer -> ControlDefaults.PressOnly
    // A glass frame or state overlay already shows the press on filled styles, so no indication is
    // added on top.
    ControlStyle.Primary, ControlStyle.DangerFilled ->
        if (glass || stateOverlay) null else ControlDefaults.Underlay
    ControlStyle.Secondary, ControlStyle.Danger -> if (glass) null else ControlDefaults.Underlay
}

/**
 * The theme's solid state overlay for filled buttons: the pressed fill, the hover fill
 * when lit, or a transparent hover fill at rest. Null when the theme resolves no state
 * colors.
 */
internal fun solidStateOverlay(theme: PolyThemeData, lit: Boolean, pressed: Boolean): Color? {
    // A theme without resolved states gives null here, so `usesStateOverlay` is false and filled
    // styles fall back to alpha dimming.
    val states = theme.resolvedStates ?: return null
    // At rest the hover fill keeps its color and only drops its alpha to 0. An animation from rest
    // to hover then only fades in, instead of passing through a different color.
    return when {
        pressed -> states.fillPressed
        lit -> states.fillHover
        else -> states.fillHover.copy(alpha = 0f)
    }
}

/** Whether [style] shows its state through [solidStateOverlay] under [theme]. */
internal fun usesStateOverlay(theme: PolyThemeData, style: ControlStyle): Boolean =
    (style == ControlStyle.Primary || style == ControlStyle.DangerFilled) &&
        solidStateOverlay(theme, lit = false, pressed = false) != null

/**
 * The fill, accent alpha and state overlay a [buttonFrame]-rendered style draws for the
 * given state. Only `Primary` and `DangerFilled` use [solidStateOverlay]; the accent
 * alpha is non-zero for `Primary` only.
 */
internal fun buttonFrameColors(
    theme: PolyThemeData,
    style: ControlStyle,
    accent: Color,
    danger: Color,
    lit: Boolean,
    pressed: Boolean,
): ButtonFrameColors {
    val overlay =
        if (style == ControlStyle.Primary || style == ControlStyle.DangerFilled) {
            solidStateOverlay(theme, lit = lit, pressed = pressed)
        } else {
            null
        }
    // Without a state overlay, lit filled styles dim instead.
    val solid = if (!lit || overlay != null) 1f else ButtonDefaults.FILLED_HOVER_ALPHA
    return ButtonFrameColors(
        fill = when (style) {
            // Primary has no fill of its own. Its color comes only through `accentAlpha`, which is
            // 0 for every other style.
            ControlStyle.Ghost, ControlStyle.Primary -> Color.Transparent
            ControlStyle.Tinted -> accent.copy(
                alpha = if (lit) ButtonDefaults.TINT_HOVER_ALPHA else ButtonDefaults.TINT_REST_ALPHA,
            )
            ControlStyle.Glass -> theme.componentBackground
                .copy(alpha = if (lit) ButtonDefaults.GLASS_HOVER_FILL_ALPHA else ButtonDefaults.GLASS_FILL_ALPHA)
            ControlStyle.Footer -> theme.chipBackground
            ControlStyle.DangerFilled -> danger.copy(alpha = solid)
            ControlStyle.Secondary -> theme.componentBackground
            ControlStyle.Danger -> danger.copy(
                alpha = if (lit) ButtonDefaults.DANGER_HOVER_ALPHA else ButtonDefaults.DANGER_REST_ALPHA,
            )
        },
        accentAlpha = if (style == ControlStyle.Primary) solid else 0f,
        overlay = overlay,
    )
}

/**
 * A clickable button with a text label and optional [leading] and [trailing] slots.
 *
 * [fillWidth] stretches the button to the full available width. `enabled = false` dims
 * the button by the theme's `disabledAlpha` and stops it reacting to clicks. [shape] and
 * [contentSpacing] fall back to [ButtonDefaults]; [pinSlots] pins the slots to the
 * button's edges and centers the label between them.
 */
@ExperimentalDesignUiApi
@Composable
fun TextButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: ControlStyle = ControlStyle.Secondary,
    size: ControlSize = ControlSize.Regular,
    enabled: Boolean = true,
    fillWidth: Boolean = false,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    interactionSource: MutableInteractionSource? = null,
    contentDescription: String? = null,
    labelStyle: TextStyle? = null,
    glass: Boolean = true,
    sound: UiSound? = UiSound.Click,
    active: Boolean = false,
    shape: Shape? = null,
    contentSpacing: Dp? = null,
    pinSlots: Boolean = false,
    dangerColor: Color = Color.Unspecified,
) = TextButtonContent(
    text = text,
    styled = null,
    onClick = onClick,
    modifier = modifier,
    style = style,
    size = size,
    enabled = enabled,
    fillWidth = fillWidth,
    leading = leading,
    trailing = trailing,
    interactionSource = interactionSource,
    shape = shape ?: ButtonDefaults.shape(style),
    contentDescription = contentDescription,
    labelStyle = labelStyle,
    glass = glass,
    sound = sound,
    active = active,
    spacing = contentSpacing ?: ButtonDefaults.contentSpacing,
    pinSlots = pinSlots,
    dangerColor = dangerColor,
)

/**
 * The [TextButton] overload that accepts an [AnnotatedString] for the label instead of
 * a flat [String], so parts of the label can be styled. The plain text of [text] serves
 * as the default accessibility label.
 */
@ExperimentalDesignUiApi
@Composable
fun TextButton(
    text: AnnotatedString,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: ControlStyle = ControlStyle.Secondary,
    size: ControlSize = ControlSize.Regular,
    enabled: Boolean = true,
    fillWidth: Boolean = false,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    interactionSource: MutableInteractionSource? = null,
    contentDescription: String? = null,
    labelStyle: TextStyle? = null,
    glass: Boolean = true,
    sound: UiSound? = UiSound.Click,
    active: Boolean = false,
    shape: Shape? = null,
    contentSpacing: Dp? = null,
    pinSlots: Boolean = false,
    dangerColor: Color = Color.Unspecified,
) = TextButtonContent(
    text = text.text,
    styled = text,
    onClick = onClick,
    modifier = modifier,
    style = style,
    size = size,
    enabled = enabled,
    fillWidth = fillWidth,
    leading = leading,
    trailing = trailing,
    interactionSource = interactionSource,
    shape = shape ?: ButtonDefaults.shape(style),
    contentDescription = contentDescription,
    labelStyle = labelStyle,
    glass = glass,
    sound = sound,
    active = active,
    spacing = contentSpacing ?: ButtonDefaults.contentSpacing,
    pinSlots = pinSlots,
    dangerColor = dangerColor,
)

/**
 * One segment of a segmented control: a glass text button with an optional leading
 * [icon] tinted in the style's content color.
 */
@Composable
internal fun SegmentTextButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier,
    style: ControlStyle,
    size: ControlSize,
    enabled: Boolean,
    shape: Shape,
    icon: String? = null,
) {
    // The segment icon uses the style's default ink, since segments take no `dangerColor`.
    val tint = ButtonDefaults.contentColor(style)
    TextButtonContent(
        text = text,
        styled = null,
        onClick = onClick,
        modifier = modifier,
        style = style,
        size = size,
        enabled = enabled,
        fillWidth = false,
        leading = icon?.let { { Icon(it, null, Modifier.size(ButtonDefaults.iconSize(size)), tint) } },
        trailing = null,
        interactionSource = null,
        shape = shape,
        contentDescription = null,
        labelStyle = null,
        glass = true,
        sound = UiSound.Click,
        active = false,
        spacing = ButtonDefaults.contentSpacing,
        pinSlots = false,
    )
}

/**
 * The shared chrome under button-like controls: the animated fill, border, accent and
 * state-overlay layers drawn through [glassFrame], driven by hover, press and [active].
 * `Glass` adds [overMediaEdge] and `Footer` adds [footerEdge].
 *
 * When not [enabled] the whole button is dimmed by the theme's `disabledAlpha`.
 */
@Composable
internal fun Modifier.buttonFrame(
    style: ControlStyle,
    shape: Shape,
    enabled: Boolean,
    active: Boolean,
    glass: Boolean,
    source: MutableInteractionSource,
    dangerColor: Color = Color.Unspecified,
): Modifier {
    val theme = PolyTheme.current
    val accent = PolyTheme.accent
    // An explicit `dangerColor` replaces the theme's error color for both danger styles.
    val danger = if (dangerColor.isSpecified) dangerColor else theme.error
    val hovered by source.collectIsHoveredAsState()
    val pressed by source.collectIsPressedAsState()
    // A disabled button is never lit, even when `active`. `active` keeps the hover look without a
    // pointer.
    val lit = enabled && (hovered || active)
    // Press is gated on `enabled` too, so a disabled button never shows the pressed overlay.
    val frame = buttonFrameColors(theme, style, accent, danger, lit, enabled && pressed)
    val fill by Motion.animateColorAsState(frame.fill, label = "buttonFill")
    val borderColor by Motion.animateColorAsState(
        when (style) {
            // Tinted borders go to full accent when lit and fade to the rest alpha otherwise.
            ControlStyle.Tinted -> accent.copy(alpha = if (lit) 1f else ButtonDefaults.TINT_BORDER_ALPHA)
            ControlStyle.Secondary -> if (lit) theme.textColorSecondary else theme.borderColor
            else -> Color.Transparent
        },
        label = "buttonBorder",
    )
    val accentAlpha by Motion.animateFloatAsState(frame.accentAlpha, label = "buttonAccent")
    val overlay by Motion.animateColorAsState(frame.overlay ?: Color.Transparent, label = "buttonOverlay")
    val framed = glass && style != ControlStyle.Ghost && style != ControlStyle.Footer
    // Fill, border and accent are handed over as lambdas, so the animated values are read when
    // `glassFrame` invokes them rather than here. The state overlay layer is passed only while the
    // theme resolves one. When it is absent, no overlay lambda is given, even though `overlay`
    // still animates toward transparent.
    val layered = this.graphicsLayer { this.alpha = if (enabled) 1f else theme.disabledAlpha }
        .glassFrame(
            shape,
            { fill },
            { borderColor },
            { accentAlpha },
            enabled && framed,
            framed,
            overlay = frame.overlay?.let { { overlay } },
        )
    // The edges wrap the layered frame, so they draw after it and over it.
    return when (style) {
        ControlStyle.Glass -> layered.overMediaEdge(shape, theme.style == ThemeStyle.Pixel)
        ControlStyle.Footer -> layered.footerEdge(lit)
        else -> layered
    }
}

/**
 * The label and icon color for [style]. Without an explicit [dangerColor] the style's
 * own content color is used; with one, `Danger` inks in it and `DangerFilled` picks white
 * when white reaches [DANGER_FILLED_WHITE_MIN_CONTRAST] against it, black otherwise.
 */
@Composable
internal fun buttonContentColor(style: ControlStyle, dangerColor: Color): Color = when {
    // With no explicit `dangerColor`, every style keeps its default ink, including both danger
    // styles.
    dangerColor.isUnspecified -> ButtonDefaults.contentColor(style)
    style == ControlStyle.Danger -> dangerColor
    // Only `DangerFilled` picks between white and black. `Danger` uses the override color directly
    // as ink.
    style == ControlStyle.DangerFilled ->
        if (Color.White.contrastAgainst(dangerColor) >= DANGER_FILLED_WHITE_MIN_CONTRAST) Color.White else Color.Black
    else -> ButtonDefaults.contentColor(style)
}

/**
 * The glass bevel: after the content, strokes the shape's outline with
 * [ButtonDefaults.glassBorderBrush], inset by half the stroke width so the stroke stays
 * inside the bounds. [pixel] snaps the stroke width for the pixel theme.
 */
internal fun Modifier.overMediaEdge(shape: Shape, pixel: Boolean): Modifier = drawWithCache {
    val outerStrokeWidth = snappedStrokePx(ButtonDefaults.glassBorderWidth, pixel)
    val outerOffset = outerStrokeWidth / 2f
    // The outline is built for the size shrunk by one stroke width and then shifted by half a
    // stroke, so the stroke's outer edge meets the bounds. For example, 100x40px with a 2px stroke
    // gives a 98x38 outline at offset 1, and the stroke covers 0 to 100. Sizes smaller than the
    // stroke clamp to 0.
    val innerStrokeWidth = (size.width - outerStrokeWidth).coerceAtLeast(0f)
    val innerHeight = (size.height - outerStrokeWidth).coerceAtLeast(0f)
    val innerOutline = shape.createOutline(Size(innerStrokeWidth, innerHeight), layoutDirection, this)
    val innerStroke = Stroke(outerStrokeWidth)
    val frameBrush = ButtonDefaults.glassBorderBrush
    onDrawWithContent {
        // Content is drawn first so the bevel lies over the frame layers and the label.
        drawContent()
        translate(outerOffset, outerOffset) {
            drawOutline(innerOutline, frameBrush, style = innerStroke)
        }
    }
}

/**
 * The `Footer` style's 1dp top hairline, drawn over the content in the theme's border
 * color and animating to the secondary text color when [lit].
 */
@Composable
private fun Modifier.footerEdge(lit: Boolean): Modifier {
    val theme = PolyTheme.current
    val hairline by Motion.animateColorAsState(
        if (lit) theme.textColorSecondary else theme.borderColor,
        label = "footerEdge",
    )
    return drawWithCache {
        val hairlineWidth = 1.dp.toPx()
        // Centering the line half a stroke down keeps the whole hairline inside the top edge. At
        // 2px per dp, the 2px line is drawn at y = 1.
        val line = hairlineWidth / 2f
        onDrawWithContent {
            drawContent()
            // `hairline` is read inside the draw block, so its animation is picked up when this
            // block redraws.
            drawLine(hairline, Offset(0f, line), Offset(size.width, line), hairlineWidth)
        }
    }
}

/**
 * The shared body of every [TextButton] overload: the framed, clickable row of the
 * leading slot, the single-line label and the trailing slot.
 */
@Composable
private fun TextButtonContent(
    text: String,
    styled: AnnotatedString?,
    onClick: () -> Unit,
    modifier: Modifier,
    style: ControlStyle,
    size: ControlSize,
    enabled: Boolean,
    fillWidth: Boolean,
    leading: (@Composable () -> Unit)?,
    trailing: (@Composable () -> Unit)?,
    interactionSource: MutableInteractionSource?,
    shape: Shape,
    contentDescription: String?,
    labelStyle: TextStyle?,
    glass: Boolean,
    sound: UiSound?,
    active: Boolean,
    spacing: Dp,
    pinSlots: Boolean,
    dangerColor: Color = Color.Unspecified,
) {
    // The same source feeds `buttonFrame` and `control`, so the hover and press that light the
    // frame are the ones `control` reports. The source is remembered only when the caller passes
    // none.
    val source = interactionSource ?: remember { MutableInteractionSource() }
    val metrics = ControlDefaults.metrics(size)
    val theme = PolyTheme.current
    // A null recipe also turns `showIndication` off in `control` below.
    val recipe = buttonIndication(style, glass, usesStateOverlay(theme, style))
    val contentColor = buttonContentColor(style, dangerColor)
    // Width and minimum height come before the frame so the frame draws at full size. The padding
    // comes after `control`, so both the frame and the click area include it.
    val frame = modifier.then(if (fillWidth) Modifier.fillMaxWidth() else Modifier)
        .heightIn(min = metrics.height)
        .buttonFrame(style, shape, enabled, active, glass, source, dangerColor)
        .control(
            label = contentDescription ?: text,
            onClick = onClick,
            enabled = enabled,
            shape = shape,
            indication = recipe != null,
            sound = sound,
            interactionSource = source,
            recipe = recipe,
        )
        .padding(horizontal = metrics.horizontalPadding, vertical = 4.dp)
    // Fields set in `labelStyle` override the body-based default. Fields it leaves unset keep the
    // button's size and normal weight.
    val typography = PolyTheme.typography
    val resolvedStyle =
        typography.body.copy(fontSize = ButtonDefaults.fontSize(size), fontWeight = FontWeight.Normal)
            .let { base -> labelStyle?.let { base.merge(it) } ?: base }

    // The label is a single centered line, ellipsized when it does not fit.
    val oneLine = @Composable { labelModifier: Modifier ->
        if (styled != null) {
            Text(
                text = styled,
                style = resolvedStyle,
                color = contentColor,
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = labelModifier,
            )
        } else {
            Text(
                text = text,
                style = resolvedStyle,
                color = contentColor,
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = labelModifier,
            )
        }
    }
    // `pinSlots` without any slot falls back to the plain row.
    if (pinSlots && (leading != null || trailing != null)) {
        // Slots hug the start and end edges; the label stays centered between them.
        EdgePinnedContent(modifier = frame, spacing = spacing, leading = leading, trailing = trailing) {
            oneLine(Modifier)
        }
    } else {
        // When the row is wider than its content, as with `fillWidth`, the slots and label stay
        // grouped in the center.
        Row(
            modifier = frame,
            horizontalArrangement = Arrangement.spacedBy(spacing, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            leading?.invoke()
            oneLine(Modifier)
            trailing?.invoke()
        }
    }
}

/**
 * Lays out [leading] at the start edge, [trailing] at the end edge and [label] centered
 * in the whole width. Both sides reserve the width of the wider slot plus [spacing], so
 * the label is measured within the symmetric space left between them.
 */
@Composable
private fun EdgePinnedContent(
    modifier: Modifier,
    spacing: Dp,
    leading: (@Composable () -> Unit)?,
    trailing: (@Composable () -> Unit)?,
    label: @Composable () -> Unit,
) {
    Layout(
        contents = listOf({ if (leading != null) leading() }, { if (trailing != null) trailing() }, label),
        modifier = modifier,
        measurePolicy = remember(spacing) {
            // The three lists arrive in the order of `contents` above: leading, trailing, label.
            // An absent slot yields an empty list, so its width counts as 0. The policy captures
            // only `spacing`, so it is remembered on that key alone.
            MultiContentMeasurePolicy { (leadingMeasurables, trailingMeasurables, labelMeasurables), constraints ->
                val loose = constraints.copy(minWidth = 0, minHeight = 0)
                // Slots are measured with zero minimums so a `fillWidth` minimum never stretches
                // them.
                val leadingPlaceables = leadingMeasurables.map { it.measure(loose) }
                val trailingPlaceables = trailingMeasurables.map { it.measure(loose) }
                val side = maxOf(
                    leadingPlaceables.maxOfOrNull { it.width } ?: 0,
                    trailingPlaceables.maxOfOrNull { it.width } ?: 0,
                )
                // Both sides reserve the wider slot, so the label stays centered on the whole
                // button even when only one slot exists. For example, a 24px leading slot, no
                // trailing slot and 8px spacing give an inset of 32px on each side.
                val inset = if (side > 0) side + spacing.roundToPx() else 0
                // With a bounded width of 200px and an inset of 32px, the label may take up to
                // 136px. If the insets are wider than the button, the label gets 0.
                val labelMax = if (constraints.hasBoundedWidth) {
                    (constraints.maxWidth - inset * 2).coerceAtLeast(0)
                } else {
                    // An unbounded width is left unbounded rather than reduced by the insets,
                    // which would turn the infinity value into a finite width.
                    Int.MAX_VALUE
                }
                val labelPlaceables = labelMeasurables.map { it.measure(loose.copy(maxWidth = labelMax)) }
                val labelWidth = labelPlaceables.maxOfOrNull { it.width } ?: 0
                // A 60px label with 32px insets asks for 124px. The result is then forced into the
                // incoming bounds, so a minimum width widens the button and the slots move outward
                // with it.
                val width = (labelWidth + inset * 2).coerceIn(constraints.minWidth, constraints.maxWidth)
                // The height follows the tallest of all three parts, and every part is vertically
                // centered in it.
                val tallest = (leadingPlaceables + trailingPlaceables + labelPlaceables).maxOfOrNull { it.height } ?: 0
                val height = tallest.coerceIn(constraints.minHeight, constraints.maxHeight)

                layout(width, height) {
                    // `placeRelative` mirrors these x positions in right-to-left layouts, so
                    // leading stays at the start edge.
                    leadingPlaceables.forEach { it.placeRelative(0, (height - it.height) / 2) }
                    trailingPlaceables.forEach { it.placeRelative(width - it.width, (height - it.height) / 2) }
                    // The label is centered in the full width, not in the space between the slots.
                    // With a width of 124px and a 60px label it starts at 32px.
                    labelPlaceables.forEach { it.placeRelative((width - it.width) / 2, (height - it.height) / 2) }
                }
            }
        },
    )
}

/**
 * A [TextButton] with a leading [icon], sized for [size] and tinted like the label.
 */
@ExperimentalDesignUiApi
@Composable
fun TextButton(
    text: String,
    icon: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: ControlStyle = ControlStyle.Secondary,
    size: ControlSize = ControlSize.Regular,
    enabled: Boolean = true,
    fillWidth: Boolean = false,
    trailing: (@Composable () -> Unit)? = null,
    interactionSource: MutableInteractionSource? = null,
    contentDescription: String? = null,
    labelStyle: TextStyle? = null,
    glass: Boolean = true,
    sound: UiSound? = UiSound.Click,
    active: Boolean = false,
    shape: Shape? = null,
    contentSpacing: Dp? = null,
    pinSlots: Boolean = false,
    dangerColor: Color = Color.Unspecified,
) {
    // The icon takes the same ink as the label.
    val iconTint = buttonContentColor(style, dangerColor)
    // The icon has no description of its own. The button's label, or `contentDescription`, names
    // the control.
    TextButton(
        text = text, onClick = onClick, modifier = modifier, style = style, size = size, enabled = enabled,
        fillWidth = fillWidth,
        leading = { Icon(icon, null, Modifier.size(ButtonDefaults.iconSize(size)), iconTint) },
        trailing = trailing, interactionSource = interactionSource, contentDescription = contentDescription,
        labelStyle = labelStyle, glass = glass, sound = sound, active = active,
        shape = shape, contentSpacing = contentSpacing, pinSlots = pinSlots, dangerColor = dangerColor,
    )
}

/**
 * The [TextButton] overload with a leading [icon] that accepts an [AnnotatedString] for
 * the label instead of a flat [String].
 */
@ExperimentalDesignUiApi
@Composable
fun TextButton(
    text: AnnotatedString,
    icon: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: ControlStyle = ControlStyle.Secondary,
    size: ControlSize = ControlSize.Regular,
    enabled: Boolean = true,
    fillWidth: Boolean = false,
    trailing: (@Composable () -> Unit)? = null,
    interactionSource: MutableInteractionSource? = null,
    contentDescription: String? = null,
    labelStyle: TextStyle? = null,
    glass: Boolean = true,
    sound: UiSound? = UiSound.Click,
    active: Boolean = false,
    shape: Shape? = null,
    contentSpacing: Dp? = null,
    pinSlots: Boolean = false,
    dangerColor: Color = Color.Unspecified,
) {
    // This uses the same tint rule as the label, so an overridden danger color inks the icon too.
    val iconTint = buttonContentColor(style, dangerColor)
    TextButton(
        text = text, onClick = onClick, modifier = modifier, style = style, size = size, enabled = enabled,
        fillWidth = fillWidth,
        leading = { Icon(icon, null, Modifier.size(ButtonDefaults.iconSize(size)), iconTint) },
        trailing = trailing, interactionSource = interactionSource, contentDescription = contentDescription,
        labelStyle = labelStyle, glass = glass, sound = sound, active = active,
        shape = shape, contentSpacing = contentSpacing, pinSlots = pinSlots, dangerColor = dangerColor,
    )
}
