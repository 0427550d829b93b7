/*
 * Draws a row of accent swatches for a theme palette, one per palette accent plus a final "use my
 * accent" swatch. The integer choice picks which swatch is selected, and pick is called with the
 * index, or -1 for the last swatch. The other two functions pass their arguments straight to the
 * body composables.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.PaletteInfo

@Composable
private fun paletteAccentRowContent(palette: PaletteInfo, choice: Int, pick: (Int) -> Unit) {
    palette.accents.forEachIndexed { i, accent ->
        // a choice of -2 selects the palette's own default accent
        val selected = choice == i || (choice == -2 && i == palette.defaultAccent)
        // Keying remember on pick and i keeps the same click lambda across recompositions until
        // either of them changes.
        AccentSwatch(accent.name, selected, remember(pick, i) { { pick(i) } }) {
            Box(
                Modifier
                    .fillMaxSize()
                    .background(accent.color, CircleShape),
            )
        }
    }
    // a choice of -1 uses the player's own accent
    AccentSwatch(
        translated("oneconfig.themes.tooltip.player_accent", "Use my accent"),
        choice == -1,
        remember(pick) { { pick(-1) } },
        {
            Box(
                Modifier
                    .fillMaxSize()
                    .background(OneColors.TextSecondary, CircleShape),
            )
            // This second box is drawn after the first and inset by 3dp, so the outer colour shows
            // only as a border around it.
            Box(
                Modifier
                    .fillMaxSize()
                    .padding(3.dp)
                    .background(OneColors.BackgroundPrimary, CircleShape),
            )
        },
    )
}

/**
 * Hands its arguments unchanged to AccentSwatchBody.
 */
@Composable
private fun accentSwatchContent(selected: Boolean, onPick: () -> Unit, fill: @Composable () -> Unit) {
    AccentSwatchBody(selected, onPick, fill)
}

/**
 * Hands its arguments unchanged to ToggleSegmentBody.
 */
@Composable
private fun toggleSegmentContent(icon: String, selected: Boolean, onPick: () -> Unit) {
    ToggleSegmentBody(icon, selected, onPick)
}
