/*
 * Shows a palette's accent colours as a wrapping row of round, clickable swatches, each with a
 * tooltip, plus a first swatch that stands for the theme's own accent. Tapping a swatch stores its
 * index through PaletteAccent for that palette's group. Tapping the swatch that is already chosen
 * stores USE_ACCENT instead. AccentSwatch handles the circle, the selection border and the click.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.TabItem
import org.melmevik.design.ui.components.TabStyle
import org.melmevik.design.ui.components.TooltipPlacement
import org.melmevik.design.ui.components.Select
import org.melmevik.design.ui.components.TabRow
import org.melmevik.design.ui.components.TooltipBox
import org.melmevik.design.ui.internal.themes.GlassTint
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.design.ui.internal.themes.PaletteAccent
import org.melmevik.design.ui.internal.themes.PaletteInfo
import org.melmevik.design.ui.internal.themes.UITheme
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.components.layout.FlexibleLayout

@Composable
private fun PaletteAccentRow(palette: PaletteInfo) {
    val choice = PaletteAccent.choice(palette.group)
    // Reads the stored choice again at click time, so a second tap on the chosen swatch clears it:
    // with choice 2, tapping 2 stores USE_ACCENT and tapping 3 stores 3.
    val pick = { value: Int ->
        PaletteAccent.setChoice(palette.group, if (PaletteAccent.choice(palette.group) == value) PaletteAccent.USE_ACCENT else value)
    }
    val circle = LocalTheme.current.shapes.circle
    FlexibleLayout(
        horizontalGap = AccentSwatchGap,
        verticalGap = AccentSwatchGap,
    ) {
        // Marked selected only while no palette index is stored; tapping it always stores
        // USE_ACCENT.
        AccentSwatch(translated("oneconfig.themes.tooltip.accent", "Use your accent colour"), choice == PaletteAccent.USE_ACCENT, onPick = { pick(PaletteAccent.USE_ACCENT) }) {
            Box(modifier = Modifier.fillMaxSize().clip(circle).background(LocalTheme.current.colors.accentBase))
        }
        // The accent's index is the stored choice, and accentNames must have an entry for every
        // index of accents; the first letter of each name is capitalised for the tooltip, so
        // "teal" shows as "Teal".
        palette.accents.forEachIndexed { i, colour ->
            AccentSwatch(palette.accentNames[i].replaceFirstChar { it.uppercase() }, i == choice, onPick = { pick(i) }) {
                Box(modifier = Modifier.fillMaxSize().clip(circle).background(Color(colour)))
            }
        }
    }
}

@Composable
private fun AccentSwatch(hint: String, selected: Boolean, onPick: () -> Unit, fill: @Composable () -> Unit) {
    val theme = LocalTheme.current
    val circle = theme.shapes.circle
    TooltipBox(text = hint, placement = TooltipPlacement.AboveCenter) {
        // The swatch is clipped to a circle before the border and click are added, so both keep
        // the round shape; a selected swatch gets the wider border and the textSecondary colour.
        Box(
            modifier = Modifier
                .size(AccentSwatchSize)
                .clip(circle)
                .border(
                    width = if (selected) AccentSwatchSelectedBorder else AccentSwatchBorder,
                    color = if (selected) theme.colors.textSecondary else theme.colors.elementBorder,
                    shape = circle,
                )
                .clickable(onClick = onPick),
        ) { fill() }
    }
}
