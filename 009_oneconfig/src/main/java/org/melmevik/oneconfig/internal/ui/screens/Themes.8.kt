/*
 * Builds the theme screen's accent swatches and icon toggle segments. PaletteAccentRow reads the
 * palette group's current accent index from PaletteAccent and lays out one AccentSwatch per accent
 * in a FlexibleLayout. Picking a swatch writes its index back through PaletteAccent.select. Each
 * swatch and toggle segment is wrapped in ThemeHint to show its hover hint. The selected flag
 * changes how each one is drawn, and it also disables clicking on the chosen swatch.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.CircleShape
import org.melmevik.oneconfig.internal.ui.components.keepSearchFocus
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.components.layout.FlexibleLayout
import org.melmevik.oneconfig.internal.ui.themes.PaletteAccent
import org.melmevik.oneconfig.internal.ui.themes.PaletteInfo
import org.melmevik.oneconfig.internal.ui.themes.localTheme

/**
 * Accent chooser for one palette group: lays out the accent swatches, marking the group's current
 * choice.
 */
@Composable
private fun PaletteAccentRow(palette: PaletteInfo) {
    val choice = PaletteAccent.choice(palette.group)
    // The callback is remembered with palette as its key, so recompositions reuse it until a
    // different palette object arrives. It passes the swatch's position to select, not an accent
    // value.
    val pick = remember(palette) { { value: Int -> PaletteAccent.select(palette.group, value) } }
    FlexibleLayout(Modifier, AccentSwatchGap, AccentSwatchGap) {
        // Selection is matched by position: if choice is 2, only the third accent is marked, and a
        // choice matching no index leaves every swatch unmarked.
        palette.accents.forEachIndexed { index, accent ->
            AccentSwatch(accent.name, index == choice, { pick(index) }) {
                AccentFill(accent)
            }
        }
    }
}

/**
 * An accent swatch with a hover [hint].
 */
@Composable
private fun AccentSwatch(
    hint: String,
    selected: Boolean,
    onPick: () -> Unit,
    fill: @Composable () -> Unit,
) {
    ThemeHint(hint) {
        AccentSwatchBody(selected, onPick, fill)
    }
}

/**
 * Round swatch drawing [fill]. The selected swatch gets a thicker ring in the text colour and
 * cannot be clicked again.
 */
@Composable
private fun AccentSwatchBody(
    selected: Boolean,
    onPick: () -> Unit,
    fill: @Composable () -> Unit,
) {
    val theme = localTheme.current
    val interactionSource = rememberInteractionSource()
    // The fill is inset 3.dp when selected and 2.dp otherwise, which leaves room for the 2.dp
    // ring. Unselected swatches keep an invisible 1.dp border, get keepSearchFocus, and stay
    // clickable without a ripple.
    Box(
        Modifier.size(AccentSwatchSize)
            .border(
                if (selected) 2.dp else 1.dp,
                if (selected) theme.textColor else Color.Transparent,
                CircleShape,
            )
            .padding(if (selected) 3.dp else 2.dp)
            .then(if (selected) Modifier else Modifier.keepSearchFocus())
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = !selected,
                onClick = onPick,
            )
            .pointerHoverIcon(PointerIcon.Hand),
    ) {
        fill()
    }
}

/**
 * One icon segment of a toggle, with a hover [hint].
 */
@Composable
fun ToggleSegment(
    icon: String,
    hint: String,
    selected: Boolean,
    onPick: () -> Unit,
) {
    ThemeHint(hint) {
        Tile(
            selected = selected,
            onClick = onPick,
            modifier = Modifier.size(TogglePillSize),
        ) {
            // Only the selected segment's icon uses the text colour; the others use the
            // disabled-text colour.
            Icon(
                text = icon,
                color = if (selected) localTheme.current.textColor else localTheme.current.disabledText,
                size = IconSize,
            )
        }
    }
}
