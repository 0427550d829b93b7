package org.melmevik.design.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.theme.PolyTheme

@ExperimentalDesignUiApi
object SelectionDefaults {

    /** The default card selection style. */
    val Card: CardSelectionStyle = CardSelectionStyle()

    /** Colour swatches, ringed in the text tone. */
    val Swatch: CardSelectionStyle = CardSelectionStyle(ringWidth = 2.dp, fillAlpha = 0f, gap = 2.dp, ringTone = SelectionRingTone.Text)

    /**
     * The selected-item content style every picker shares by default. Overridable per picker
     * via its own `selectionStyle` parameter.
     */
    @get:[Composable ReadOnlyComposable]
    val itemStyle: ItemSelectionStyle get() = ItemSelectionStyle.Tint

    /**
     * Resolves the content colour an item draws at, from [selected] and [style]. [rest] is the
     * unselected colour (typically `textColor`, or `textColorSecondary` for a caption line).
     */
    @Composable
    fun itemContentColor(
        selected: Boolean,
        style: ItemSelectionStyle = itemStyle,
        rest: Color = PolyTheme.current.textColor,
    ): Color {
        val theme = PolyTheme.current
        return when {
            // The Accent check must come before the plain selected branch, or accent items would
            // fall through to textColor.
            selected && style == ItemSelectionStyle.Accent -> theme.accentTextColor
            // A selected item in any other style uses textColor and ignores rest.
            selected -> theme.textColor
            else -> rest
        }
    }

    /**
     * The content colour a secondary line (hex, info, stepper label) draws at for an item, from
     * [style]. [rest] is the unselected colour (typically `textColorSecondary`).
     */
    @Composable
    fun itemSecondaryColor(
        selected: Boolean,
        style: ItemSelectionStyle = itemStyle,
        rest: Color = PolyTheme.current.textColorSecondary,
    ): Color {
        val theme = PolyTheme.current
        return when {
            // Only selected Accent items change their secondary colour. Selected Tint items keep
            // rest. Alpha is multiplied, not replaced, so an opaque accentTextColor (alpha 1) ends
            // at exactly SECONDARY_ON_ACCENT_ALPHA and a translucent one fades further.
            selected && style == ItemSelectionStyle.Accent ->
                theme.accentTextColor.copy(alpha = theme.accentTextColor.alpha * SECONDARY_ON_ACCENT_ALPHA)
            else -> rest
        }
    }
}
