package org.melmevik.design.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.a11y.isKeyboardMode
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.design.ui.theme.PolyThemeData
import org.melmevik.design.ui.theme.ThemeStyle

internal const val MAX_CORNER_FRACTION = 0.25f

@ExperimentalDesignUiApi
@Composable
public fun IconButton(
    icon: String,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    style: IconButtonStyle = IconButtonStyle.Ghost,
    size: ControlSize = ControlSize.Regular,
    selected: Boolean = false,
    danger: Boolean = false,
    /** Optional hover/focus label; the default reuses [contentDescription]. */
    tooltip: String? = contentDescription,
    tooltipPlacement: TooltipPlacement = TooltipPlacement.BelowCenter,
    /**
     * Optional override for the glyph's color. [Color.Unspecified] (default) draws it in the
     * frame's resolved content color; pass a specified color to force that tint.
     */
    tint: Color = Color.Unspecified,
    interactionSource: MutableInteractionSource? = null,
    shape: Shape = IconButtonDefaults.shape(style),
    /**
     * Resting color for the glyph, handed to [IconButtonDefaults.contentColor].
     * Defaults to [Color.Unspecified].
     */
    restTint: Color = Color.Unspecified,
    /**
     * Renders the control in its active/hover state without pointer or focus interaction.
     */
    active: Boolean = false,
    /** Overrides the frame's side length; otherwise it follows [size]'s height. */
    frameSize: Dp = Dp.Unspecified,
    /** Overrides the glyph's size; otherwise it follows [IconButtonDefaults.iconSize] for [size]. */
    iconSize: Dp = Dp.Unspecified,
    /** Sound played on activation. */
    sound: UiSound? = UiSound.Click,
    /** Draws the glass frame for framed, accented and Glass-style buttons. */
    glass: Boolean = true,
    /** Draws the keyboard focus ring. */
    focusRing: Boolean = true,
    /**
     * Hue for the `danger` state. [Color.Unspecified] falls back to the theme's `error`.
     */
    dangerColor: Color = Color.Unspecified,
) {
    // An explicit iconSize wins. Unspecified falls back to the default for size.
    val resolvedIconSize = if (iconSize.isSpecified) iconSize else IconButtonDefaults.iconSize(size)
    // The frame carries contentDescription as the control label, so the glyph gets none. An
    // Unspecified tint follows the animated content color.
    IconButtonFrame(
        label = contentDescription,
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        style = style,
        size = size,
        selected = selected,
        danger = danger,
        tooltip = tooltip,
        placement = tooltipPlacement,
        interactionSource = interactionSource,
        shape = shape,
        restTint = restTint,
        active = active,
        frameSize = frameSize,
        sound = sound,
        glass = glass,
        focusRing = focusRing,
        dangerColor = dangerColor,
    ) { contentColor ->
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(resolvedIconSize),
            tint = if (tint == Color.Unspecified) contentColor else tint,
        )
    }
}

@ExperimentalDesignUiApi
@Composable
public fun IconButton(
    painter: Painter,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    style: IconButtonStyle = IconButtonStyle.Ghost,
    size: ControlSize = ControlSize.Regular,
    selected: Boolean = false,
    danger: Boolean = false,
    tooltip: String? = contentDescription,
    tooltipPlacement: TooltipPlacement = TooltipPlacement.BelowCenter,
    /** See [IconButton] (icon) for the full [tint] story. */
    tint: Color = Color.Unspecified,
    interactionSource: MutableInteractionSource? = null,
    shape: Shape = IconButtonDefaults.shape(style),
    restTint: Color = Color.Unspecified,
    active: Boolean = false,
    frameSize: Dp = Dp.Unspecified,
    iconSize: Dp = Dp.Unspecified,
    sound: UiSound? = UiSound.Click,
    glass: Boolean = true,
    focusRing: Boolean = true,
    dangerColor: Color = Color.Unspecified,
) {
    val resolvedIconSize = if (iconSize.isSpecified) iconSize else IconButtonDefaults.iconSize(size)
    // Same label and tint rules as the icon overload, applied as a ColorFilter on the painter.
    IconButtonFrame(
        label = contentDescription,
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        style = style,
        size = size,
        selected = selected,
        danger = danger,
        tooltip = tooltip,
        placement = tooltipPlacement,
        interactionSource = interactionSource,
        shape = shape,
        restTint = restTint,
        active = active,
        frameSize = frameSize,
        sound = sound,
        glass = glass,
        focusRing = focusRing,
        dangerColor = dangerColor,
    ) { contentColor ->
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier.size(resolvedIconSize),
            colorFilter = ColorFilter.tint(if (tint == Color.Unspecified) contentColor else tint),
        )
    }
}

/**
 * The general slot form for icon-button hosts whose content is not a bundled icon. [content]
 * receives the frame's resolved content color so painted drawings can be tinted with the same
 * rest, hover, accent, and danger treatment as vector icons. The button itself remains the
 * interaction target, with the same hover, press, focus, disabled and tooltip behavior.
 */
@ExperimentalDesignUiApi
@Composable
public fun IconButton(
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    style: IconButtonStyle = IconButtonStyle.Ghost,
    size: ControlSize = ControlSize.Regular,
    selected: Boolean = false,
    danger: Boolean = false,
    tooltip: String? = contentDescription,
    tooltipPlacement: TooltipPlacement = TooltipPlacement.BelowCenter,
    interactionSource: MutableInteractionSource? = null,
    shape: Shape = IconButtonDefaults.shape(style),
    restTint: Color = Color.Unspecified,
    active: Boolean = false,
    frameSize: Dp = Dp.Unspecified,
    sound: UiSound? = UiSound.Click,
    glass: Boolean = true,
    focusRing: Boolean = true,
    dangerColor: Color = Color.Unspecified,
    content: @Composable (Color) -> Unit,
) {
    IconButtonFrame(
        label = contentDescription,
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        style = style,
        size = size,
        selected = selected,
        danger = danger,
        tooltip = tooltip,
        placement = tooltipPlacement,
        interactionSource = interactionSource,
        shape = shape,
        restTint = restTint,
        active = active,
        frameSize = frameSize,
        sound = sound,
        glass = glass,
        focusRing = focusRing,
        dangerColor = dangerColor,
        glyph = content,
    )
}

/**
 * For danger, fill is the error hue and accent alpha is 0. Otherwise fill is transparent and the
 * accent alpha draws the accent. The overlay is whatever solidStateOverlay returns for the lit and
 * pressed state.
 */
public fun accentedIconFrame(theme: PolyThemeData, danger: Boolean, error: Color, lit: Boolean, pressed: Boolean): ButtonFrameColors {
    // Solid state overlays tint the accent; the hover brighten applies only when
    // there is no overlay for the state.
    val state = solidStateOverlay(theme, lit, pressed)
    // Danger is tested first, so a danger accent keeps accent alpha 0 and shows only the flat
    // error fill even when lit or pressed. The hover brighten applies only when lit and
    // solidStateOverlay returned null.
    val accentAlpha = when {
        danger -> 0f // a flat `error` fill in every state
        lit && state == null -> ButtonDefaults.FILLED_HOVER_ALPHA // hover brighten
        else -> 1f
    }
    return ButtonFrameColors(if (danger) error else Color.Transparent, accentAlpha, state)
}

/**
 * The frame every [IconButton] overload hosts its glyph in. [glyph] receives the resolved,
 * animated content color.
 */
@Suppress("LongParameterList")
@Composable
public fun IconButtonFrame(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier,
    enabled: Boolean,
    style: IconButtonStyle,
    size: ControlSize,
    selected: Boolean,
    danger: Boolean,
    tooltip: String?,
    placement: TooltipPlacement,
    interactionSource: MutableInteractionSource?,
    shape: Shape,
    restTint: Color,
    active: Boolean,
    frameSize: Dp,
    sound: UiSound?,
    glass: Boolean,
    focusRing: Boolean,
    dangerColor: Color,
    glyph: @Composable (Color) -> Unit,
) {
    val theme = PolyTheme.current
    // Without a caller source, a local one is remembered. Hover, press and focus are read from the
    // same source that control receives, so the visuals follow the control's own interactions.
    val source = interactionSource ?: remember { InteractionStateSource() }
    val hovered = source.observeHovered()
    val pressed = source.observePressed()
    val focused = source.observeFocused()
    val keyboard = isKeyboardMode()
    // `active` lights the control as if it were hovered.
    val highlighted = enabled && (hovered || active)
    // `active` alone, regardless of pointer state.
    val activeOnly = enabled && active
    // The Filled style or a selection paints the accent fill.
    val accented = style == IconButtonStyle.Filled || selected
    val framed = style == IconButtonStyle.Framed
    // A selected Ghost button counts as accented, not flat, so it loses the ghost hover and press
    // fills.
    val flat = style == IconButtonStyle.Ghost && !accented

    // The danger hue: the consumer's, falling back to the theme's `error`.
    val danger_ = if (dangerColor.isSpecified) dangerColor else theme.error
    val dangerTint = danger_.copy(alpha = IconButtonDefaults.DANGER_HOVER_ALPHA)
    // Press is gated on enabled, so a disabled button never gets a pressed overlay. Lit is
    // highlighted, so `active` alone brightens the accent as hover does.
    val solid = accentedIconFrame(theme, danger, error = danger_, lit = highlighted, pressed = enabled && pressed)
    val fill by Motion.animateColorAsState(
        when {
            accented -> solid.fill
            // The Overlay fill does not change with hover, press or danger.
            style == IconButtonStyle.Overlay -> theme.onMediaShadow
            // Glass swaps componentBackground for the danger hue but keeps the glass alpha. It
            // uses the hover alpha whenever highlighted, including `active`.
            style == IconButtonStyle.Glass -> (if (danger) danger_ else theme.componentBackground).copy(
                alpha = if (highlighted) ButtonDefaults.GLASS_HOVER_FILL_ALPHA else ButtonDefaults.GLASS_FILL_ALPHA,
            )
            // The tint is composited over componentBackground, so a hovered Framed danger button
            // keeps its base under the tint. The unframed case below uses the translucent tint
            // alone.
            highlighted && danger && framed -> dangerTint.compositeOver(theme.componentBackground)
            highlighted && danger -> dangerTint
            framed -> theme.componentBackground
            flat && enabled && pressed -> theme.textColor.copy(alpha = theme.textColor.alpha * theme.pressedOverlayAlpha)
            flat && highlighted -> theme.textColor.copy(alpha = theme.textColor.alpha * theme.hoverOverlayAlpha)
            else -> theme.textColor.copy(alpha = 0f)
        },
        label = "iconButtonFill",
    )
    // Accent alpha for accented fills; zero otherwise.
    val accent by Motion.animateFloatAsState(if (accented) solid.accentAlpha else 0f, label = "iconButtonAccent")
    // Only accented buttons carry a state overlay. When it is non-null, autoOverlay below is
    // forced off, so the glass overlay and the control's own overlay never both apply.
    val stateOverlay = if (accented) solid.overlay else null
    val overlay by Motion.animateColorAsState(stateOverlay ?: Color.Transparent, label = "iconButtonOverlay")
    val frame by Motion.animateColorAsState(
        // Accent fills and the Overlay/Glass styles draw no border.
        if (!accented && style != IconButtonStyle.Overlay && style != IconButtonStyle.Glass) {
            when {
                // The danger border takes precedence over the active border. A Hairline button
                // draws a visible border only in this case and the next one; otherwise it falls to
                // the transparent borderColor at the end.
                highlighted && danger && (framed || style == IconButtonStyle.Hairline) ->
                    danger_.copy(alpha = IconButtonDefaults.DANGER_BORDER_ALPHA)
                // Highlighted already includes `active`, so only non-danger buttons reach this
                // branch. Active Framed or Hairline buttons get textColorSecondary, while a plain
                // hover on a Framed one stays borderColor.
                activeOnly && (framed || style == IconButtonStyle.Hairline) -> theme.textColorSecondary
                framed -> theme.borderColor
                // Ghost buttons show a border on hover, except in danger.
                flat && highlighted && !danger -> theme.borderColor
                else -> theme.borderColor.copy(alpha = 0f)
            }
        } else {
            Color.Transparent
        },
        label = "iconButtonBorder",
    )
    val content by Motion.animateColorAsState(
        IconButtonDefaults.contentColor(style, highlighted, selected, danger, restTint, dangerColor),
        label = "iconButtonContent",
    )
    // Framed, accented and Glass-style buttons get the glass frame.
    val glassed = glass && (framed || accented || style == IconButtonStyle.Glass)
    // The media edge is drawn only for an unaccented Glass button. The flag passed is whether the
    // theme uses ThemeStyle.Pixel.
    val glassEdge = if (style == IconButtonStyle.Glass && !accented) {
        Modifier.overMediaEdge(shape, theme.style == ThemeStyle.Pixel)
    } else {
        Modifier
    }
    // Without frameSize, the side is the metrics height for size, giving a square frame. The
    // disabled alpha sits in a graphics layer, so it dims fill, border and glyph together.
    // Animated values reach glassFrame as lambdas, so they are read when glassFrame calls them
    // rather than here.
    val controlModifier = modifier
        .size(frameSize.takeIf(Dp::isSpecified) ?: ControlDefaults.metrics(size).height)
        .graphicsLayer { this.alpha = if (enabled) 1f else theme.disabledAlpha }
        .glassFrame(
            shape,
            { fill },
            { frame },
            { accent },
            enabled && glassed,
            glassed,
            // Border width.
            0.75.dp,
            if (stateOverlay != null) { { overlay } } else null,
        )
        .then(glassEdge)
        .control(
            label = label,
            onClick = onClick,
            enabled = enabled,
            selected = if (selected) true else null,
            shape = shape,
            // The control's own state overlay is left off for ghost buttons, glassed non-danger
            // accents and accents that already carry a state overlay.
            indication = !flat && (!accented || danger || !glassed) &&
                stateOverlay == null,
            sound = sound,
            interactionSource = source,
            recipe = IconButtonDefaults.indication(style, selected, danger),
            focusRing = focusRing,
        )

    Box(modifier = controlModifier, contentAlignment = Alignment.Center) {
        glyph(content)
        // Shown on hover, or on focus while navigating by keyboard.
        val tooltipShown = rememberTooltipShown(tooltip != null && (hovered || (focused && keyboard)))
        // tooltip is checked again so it reaches TooltipPopup as a non-null String.
        if (tooltipShown && tooltip != null) {
            TooltipPopup(tooltip, Modifier, placement)
        }
    }
}
