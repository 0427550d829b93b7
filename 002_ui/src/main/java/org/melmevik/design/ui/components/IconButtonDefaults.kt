package org.melmevik.design.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.unit.Dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.internal.themes.resolvedStatus
import org.melmevik.design.ui.theme.PolyTheme

/**
 * Defaults for [IconButton]. __Experimental__ — see [IconButton].
 */
@ExperimentalDesignUiApi
object IconButtonDefaults {
    /** Default icon-button style. */
    val style: IconButtonStyle = IconButtonStyle.Ghost

    /** Default button size (icon + box dimensions). */
    val size: ControlSize = ControlSize.Regular

    /** Default tooltip placement for icon-only buttons. */
    val tooltipPlacement: TooltipPlacement = TooltipPlacement.BelowCenter

    /** Hover-background alpha for the danger style. */
    @JvmField
    val DANGER_HOVER_ALPHA: Float = 0.15f

    /** Border alpha for the danger style. */
    @JvmField
    val DANGER_BORDER_ALPHA: Float = 0.5f

    /**
     * Corner shape derived from the theme's button shape, so control corner radii stay
     * theme-relative. [IconButtonStyle.Overlay] instead gets the theme's circle shape.
     */
    @Composable
    fun shape(style: IconButtonStyle): Shape {
        val theme = PolyTheme.current
        if (style == IconButtonStyle.Overlay) return theme.shapes.circle
        val base = theme.buttonShape
        // Keyed on base, so the proportional shape is rebuilt only when the theme's button shape
        // changes.
        return remember(base) { ProportionalCornerShape(base) }
    }

    /** Size-derived icon glyph size. */
    fun iconSize(size: ControlSize): Dp = ControlDefaults.metrics(size).iconSize

    /** Indication model for [style], given [selected] and, for the danger path, [danger]. */
    fun indication(style: IconButtonStyle, selected: Boolean = false, danger: Boolean = false): ControlIndication = when {
        // Filled or selected buttons use the underlay indication.
        style == IconButtonStyle.Filled || selected -> ControlDefaults.Underlay
        // Reached only when not selected; a selected Overlay takes the underlay above.
        style == IconButtonStyle.Overlay -> ControlDefaults.Media
        style == IconButtonStyle.Glass -> ControlDefaults.PressOnly
        // Must stay above the framed branch, or danger Framed and Hairline buttons would get the
        // framed indication instead of press-only.
        danger && (style == IconButtonStyle.Framed || style == IconButtonStyle.Hairline) -> ControlDefaults.PressOnly
        style == IconButtonStyle.Framed || style == IconButtonStyle.Hairline -> ControlDefaults.Framed
        else -> ControlDefaults.Bare
    }

    /** Hover/rest icon content colour per [style]/[hovered]/[selected]/[danger]. [Color.Unspecified] on the tint params falls back to theme tokens. */
    @Composable
    fun contentColor(
        style: IconButtonStyle,
        hovered: Boolean,
        selected: Boolean = false,
        danger: Boolean = false,
        restTint: Color = Color.Unspecified,
        dangerColor: Color = Color.Unspecified,
    ): Color {
        val theme = PolyTheme.current
        val accented = style == IconButtonStyle.Filled || selected
        return when {
            // Checked before the plain accented branch, so a danger Filled or selected button gets
            // the danger-filled content colour rather than accent text.
            accented && danger -> buttonContentColor(ControlStyle.DangerFilled, dangerColor = dangerColor)
            accented -> theme.accentTextColor
            // Overlay and Glass ignore hovered and danger because these branches come before the
            // hover checks.
            style == IconButtonStyle.Overlay -> theme.onMedia
            style == IconButtonStyle.Glass -> theme.textColor
            // Falls back from an explicit dangerColor to the resolved status danger text, then to
            // theme.error when the status or its danger entry is null.
            hovered && danger -> if (dangerColor.isSpecified) dangerColor else theme.resolvedStatus?.danger?.text ?: theme.error
            hovered -> theme.textColor
            else -> if (restTint.isSpecified) restTint else theme.textColorSecondary
        }
    }
}
