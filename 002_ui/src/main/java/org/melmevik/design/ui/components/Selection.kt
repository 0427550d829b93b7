package org.melmevik.design.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.A11yRole
import org.melmevik.design.ui.a11y.Announce
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.internal.components.animatedFrame
import org.melmevik.design.ui.internal.components.polyGlassSurface
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.design.ui.theme.PolyThemeData

/**
 * Accent alpha of the selected wash painted by [rowTint] and by [itemSelection] for
 * `ItemSelectionStyle.Tint`.
 */
private const val TINT_SELECTED_ALPHA = 0.2f

/**
 * Alpha of the ink-tinted frame fill that [itemSelection] pairs with [polyGlassSurface] for
 * `ItemSelectionStyle.Translucent`, scaled by the selection progress.
 */
internal const val TRANSLUCENT_SELECTED_ALPHA = 0.12f

/**
 * Alpha of secondary content painted over the solid accent.
 */
internal const val SECONDARY_ON_ACCENT_ALPHA = 0.75f

/**
 * The selectable-row chassis, driven by [selected].
 *
 * Without [style] and [hoverBorder] the selection is an accent tint ([rowTint]); otherwise
 * [itemSelection] frames the row. The row is dimmed to the theme's disabled alpha when not
 * [enabled].
 */
@ExperimentalDesignUiApi
public fun Modifier.selectableRow(
    selected: Boolean,
    onClick: () -> Unit,
    label: String,
    shape: Shape? = null,
    enabled: Boolean = true,
    /**
     * When non-null, [itemSelection] draws the selection instead of the tint wash.
     * `null` keeps the tint chassis unless [hoverBorder] is set.
     */
    style: ItemSelectionStyle? = null,
    role: A11yRole = A11yRole.Option,
    sound: UiSound? = UiSound.Click,
    // `pressOnly` when a [style] frames the row, the underlay otherwise.
    recipe: ControlIndication = if (style == null) ControlDefaults.Underlay else ControlDefaults.PressOnly,
    /**
     * Shows the border while the enabled row is hovered. Defaults to on when [style] is
     * non-null. When this is `true` or [style] is non-null the framed painter is used.
     */
    hoverBorder: Boolean = style != null,
    /**
     * The interaction source the cell reports hover/press through; a fresh
     * `remember { MutableInteractionSource() }` when null.
     */
    interactionSource: MutableInteractionSource? = null,
): Modifier = composed {
    val theme = PolyTheme.current
    val shape = shape ?: theme.shapes.medium
    // The same source goes to controlInteraction and to control, so the hover reported through
    // control is the one read above.
    val source = interactionSource ?: remember { MutableInteractionSource() }
    val hovered by source.collectIsHoveredAsState()
    val selectionModifier = if (style != null || hoverBorder) {
        // Hover counts only when the row is enabled and hoverBorder is set. A row framed by a
        // style with hoverBorder off shows its border only when selected. With hoverBorder set but
        // no style, the default item style is used.
        Modifier.itemSelection(selected, style ?: SelectionDefaults.itemStyle, shape, hovered = hovered && enabled && hoverBorder)
    } else {
        Modifier.rowTint(selected, shape)
    }
    // The alpha is applied ahead of the selection painter and the interaction layers, so the tint,
    // frame and press feedback dim along with the content.
    this
        .alpha(if (enabled) 1f else theme.disabledAlpha)
        .then(selectionModifier)
        .controlInteraction(source, shape, recipe, enabled, focusRing = false, pointerIcon = null)
        .control(
            label = label,
            onClick = onClick,
            role = role,
            enabled = enabled,
            selected = selected,
            shape = shape,
            indication = false,
            sound = sound,
            interactionSource = source,
        )
}

/**
 * The card-style selectable chassis: the ring selection of [cardSelection], plus the [recipe]'s
 * interaction when it is non-null. Padded by [style]'s gap, plus the ring width when the gap is
 * positive.
 */
@ExperimentalDesignUiApi
public fun Modifier.selectableCard(
    selected: Boolean,
    onClick: () -> Unit,
    label: String,
    shape: Shape? = null,
    enabled: Boolean = true,
    style: CardSelectionStyle = SelectionDefaults.Card,
    role: A11yRole = A11yRole.Option,
    sound: UiSound? = UiSound.Click,
    // `null` drops the interaction recipe entirely.
    recipe: ControlIndication? = ControlDefaults.Underlay,
    interactionSource: MutableInteractionSource? = null,
): Modifier = composed {
    val theme = PolyTheme.current
    val shape = shape ?: theme.shapes.large
    val source = interactionSource ?: remember { MutableInteractionSource() }
    // The card has no hover border. Only the ring and the optional recipe show interaction.
    this
        .alpha(if (enabled) 1f else theme.disabledAlpha)
        .cardSelection(selected, shape, style)
        .then(if (recipe != null) Modifier.controlInteraction(source, shape, recipe, enabled, focusRing = false, pointerIcon = null) else Modifier)
        .control(
            label = label,
            onClick = onClick,
            role = role,
            enabled = enabled,
            selected = selected,
            shape = shape,
            indication = false,
            sound = sound,
            interactionSource = source,
        )
        // the gap, plus room for the ring when there is a gap
        .padding(style.gap + if (style.gap > 0.dp) style.ringWidth else 0.dp)
}

/**
 * The color-swatch chassis: [selectableCard] on a circle or a `small`-cornered shape, without an
 * interaction recipe. Defaults to [A11yRole.RadioButton] semantics and [SelectionDefaults.Swatch].
 */
@ExperimentalDesignUiApi
public fun Modifier.selectableSwatch(
    selected: Boolean,
    onClick: () -> Unit,
    label: String,
    circle: Boolean = true,
    enabled: Boolean = true,
    style: CardSelectionStyle = SelectionDefaults.Swatch,
    role: A11yRole = A11yRole.RadioButton,
    sound: UiSound? = UiSound.Click,
): Modifier = composed {
    val shapes = PolyTheme.current.shapes
    // Swatches pass no recipe, so only the ring marks them; their shape comes from the theme's
    // circle or small shape.
    selectableCard(
        selected = selected,
        onClick = onClick,
        label = label,
        shape = if (circle) shapes.circle else shapes.small,
        enabled = enabled,
        style = style,
        role = role,
        sound = sound,
        recipe = null,
    )
}

/**
 * Animated ring selection for card-style cells.
 *
 * While selected, an accent wash at [CardSelectionStyle.fillAlpha] is drawn under the content and
 * a ring of [CardSelectionStyle.ringWidth] over it, toned by [CardSelectionStyle.ringTone].
 */
@ExperimentalDesignUiApi
public fun Modifier.cardSelection(
    selected: Boolean,
    shape: Shape? = null,
    style: CardSelectionStyle = SelectionDefaults.Card,
): Modifier = composed {
    val theme = PolyTheme.current
    val shape = shape ?: theme.shapes.large
    val accent = theme.accentBrush
    val textColor = theme.textColor
    val select = Motion.animateFloatAsState(
        target = if (selected) 1f else 0f,
        spec = Motion.tweenSpec(Motion.standard),
        label = "cardSelection",
    )
    this.drawWithContent {
        val s = select.value
        if (s > 0f && style.fillAlpha > 0f) {
            // The wash scales with progress. For example, a fillAlpha of 0.3 at half progress
            // paints at 0.15.
            drawOutline(shape.createOutline(size, layoutDirection, this), accent, s * style.fillAlpha)
        }
        drawContent()
        val ringPx = style.ringWidth.toPx()
        // The ring is skipped when the bounds are smaller than the stroke. Insetting by half of it
        // on each side then leaves a size of zero or more. For example, with a 4px ring on a 40×40
        // cell the outline is 36×36, and the stroke's outer edge lands exactly on the cell's
        // bounds.
        if (s > 0f && ringPx > 0f && size.minDimension >= ringPx) {
            // strokes are centered on the outline: inset by half the width so the ring stays
            // inside the bounds
            val inset = ringPx / 2f
            drawContext.transform.inset(inset, inset, inset, inset)
            // The finally block undoes the inset even if drawing throws, so nothing drawn later in
            // this scope is shifted.
            try {
                // the outline is created inside the inset so it matches the reduced size
                val ring = shape.createOutline(size, layoutDirection, this)
                // Every tone other than Text draws the ring with the accent brush.
                when (style.ringTone) {
                    SelectionRingTone.Text -> drawOutline(
                        ring,
                        textColor.copy(alpha = textColor.alpha * s),
                        style = Stroke(width = ringPx),
                    )
                    else -> drawOutline(ring, accent, s, Stroke(width = ringPx))
                }
            } finally {
                drawContext.transform.inset(-inset, -inset, -inset, -inset)
            }
        }
    }
}

/**
 * The framed selection chassis, animated on [selectionFrame].
 *
 * The frame's accent share follows [style]: full for [ItemSelectionStyle.Accent],
 * [TINT_SELECTED_ALPHA] for [ItemSelectionStyle.Tint] and none for
 * [ItemSelectionStyle.Translucent], which instead fills with a neutral-ink wash
 * (`textColor.copy(alpha = ink × `[TRANSLUCENT_SELECTED_ALPHA]` × progress`) and adds
 * [polyGlassSurface]. The border shows while [hovered] or selected, except on a selected
 * translucent item. All three are transparent at rest.
 */
@ExperimentalDesignUiApi
public fun Modifier.itemSelection(
    selected: Boolean,
    style: ItemSelectionStyle,
    shape: Shape? = null,
    hovered: Boolean = false,
): Modifier = composed {
    val theme = PolyTheme.current
    val shape = shape ?: theme.shapes.medium
    val progress = Motion.animateFloatAsState(
        target = if (selected) 1f else 0f,
        spec = Motion.tweenSpec(Motion.standard),
        label = "itemSelection",
    )
    val border = Motion.animateColorAsState(
        target = itemBorder(theme, selected, hovered, style),
        spec = Motion.colorSpec(),
        label = "itemSelectionBorder",
    )
    val ink = theme.textColor
    val translucent = style == ItemSelectionStyle.Translucent
    // The when covers every style without an else, so adding a style forces a choice of accent
    // share here.
    val accentAlpha = when (style) {
        ItemSelectionStyle.Accent -> 1f
        ItemSelectionStyle.Tint -> TINT_SELECTED_ALPHA
        ItemSelectionStyle.Translucent -> 0f
    }
    // The values are passed as lambdas so each call reads the current animated progress and border
    // color.
    val framed = Modifier.selectionFrame(
        shape = shape,
        fill = {
            if (translucent) {
                // For example, with opaque ink at half progress the wash alpha is 0.12 × 0.5 =
                // 0.06.
                ink.copy(alpha = ink.alpha * TRANSLUCENT_SELECTED_ALPHA * progress.value)
            } else {
                Color.Transparent
            }
        },
        accentAlpha = { progress.value * accentAlpha },
        border = { border.value },
    )
    // The glass alpha follows the progress, so it fades in and out with the selection and is
    // absent at rest.
    if (translucent) framed.polyGlassSurface(shape, frosted = false, alpha = { progress.value }) else framed
}

/** Animated accent scrim behind the row while [selected]. */
private fun Modifier.rowTint(
    selected: Boolean,
    shape: Shape,
): Modifier = composed {
    val brush = PolyTheme.current.accentBrush
    val progress = Motion.animateFloatAsState(
        target = if (selected) 1f else 0f,
        spec = Motion.tweenSpec(Motion.standard),
        label = "selectableRow",
    )
    this.drawWithContent {
        val scrim = progress.value
        if (scrim > 0f) {
            val outline = shape.createOutline(size, layoutDirection, this)
            // At full progress the scrim paints the accent at 0.2 alpha. Nothing is drawn at zero
            // progress.
            drawOutline(outline, brush, alpha = scrim * TINT_SELECTED_ALPHA)
        }
        drawContent()
    }
}

/** The target border color of an [itemSelection] cell. */
private fun itemBorder(
    theme: PolyThemeData,
    selected: Boolean,
    hovered: Boolean,
    style: ItemSelectionStyle,
): Color = when {
    // This case comes first on purpose, so a selected translucent item has no border even while
    // hovered. Reordering it below the hover check would bring the border back.
    selected && style == ItemSelectionStyle.Translucent -> theme.borderColor.copy(alpha = 0f)
    hovered || selected -> theme.borderColor
    else -> theme.borderColor.copy(alpha = 0f)
}

/** A selection frame on [animatedFrame] with its default width. */
@Composable
public fun Modifier.selectionFrame(
    shape: Shape,
    fill: () -> Color,
    accentAlpha: () -> Float,
    border: () -> Color,
): Modifier = animatedFrame(shape = shape, fill = fill, accentAlpha = accentAlpha, border = border)

/**
 * The action bar for a multi-select. Animates in while [count] is above zero and shows the
 * count beside the caller's [actions] row and a trailing clear [IconButton]. While shown, the
 * count is announced to a11y services through [Announce] and Escape calls [onClear] through
 * [EscapeCloses].
 */
@ExperimentalDesignUiApi
@Composable
public fun SelectionBar(
    count: Int,
    onClear: () -> Unit,
    modifier: Modifier = Modifier,
    actions: @Composable RowScope.() -> Unit,
) {
    val theme = PolyTheme.current
    val spacing = theme.spacing
    val shape = theme.shapes.large
    // Hold the last non-zero count so the label doesn't show "0 selected"
    // while the exit animation is still on screen (`AnimatedVisibility`
    // keeps the content composed until it finishes).
    val lastCount = remember { IntArray(1) }
    if (count > 0) lastCount[0] = count
    val countLabel = layoutString("oneconfig.ui.selection.count", "%s selected", lastCount[0])
    // The Escape handler and the announcement exist only while count is positive. During the exit
    // animation Escape no longer calls onClear.
    if (count > 0) {
        EscapeCloses(onClear)
        Announce(countLabel)
    }
    AnimatedVisibility(
        visible = count > 0,
        modifier = modifier,
        enter = Motion.enter(fadeIn(Motion.tweenSpec()) + slideInVertically(Motion.tweenSpec(), initialOffsetY = { it / 2 })),
        exit = Motion.exit(fadeOut(Motion.tweenSpec()) + slideOutVertically(Motion.tweenSpec(), targetOffsetY = { it / 2 })),
        label = "selectionBar",
    ) {
        // At least as tall as a large control plus spacing.m on each side.
        Row(
            modifier = Modifier
                .heightIn(min = ControlSize.Large.height + spacing.m * 2)
                .clip(shape)
                .background(theme.popupBackground, shape)
                .border(1.dp, theme.borderColor, shape)
                .padding(start = spacing.xl, end = spacing.s, top = spacing.s, bottom = spacing.s),
            horizontalArrangement = Arrangement.spacedBy(spacing.m),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            LayoutText(
                text = countLabel,
                style = theme.typography.label,
                color = theme.textColor,
                modifier = Modifier.padding(end = spacing.m),
                maxLines = 1,
            )
            actions()
            // The divider is sized to a compact control so it sits inside the row's padding rather
            // than spanning it.
            Divider(Modifier.height(ControlSize.Compact.height), true)
            IconButton(
                icon = "close",
                contentDescription = layoutString("oneconfig.ui.selection.clear", "Clear selection"),
                onClick = onClear,
            )
        }
    }
}
