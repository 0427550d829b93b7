package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.a11y.A11yRole
import org.melmevik.design.ui.components.control
import org.melmevik.design.ui.internal.components.Icon
import org.melmevik.design.ui.internal.themes.PaletteAccent
import org.melmevik.design.ui.internal.themes.PaletteInfo
import org.melmevik.design.ui.internal.themes.localTheme
import org.melmevik.oneconfig.internal.ui.components.translated

private val AccentSwatchSize = 20.dp

@Composable
private fun PaletteAccentRow(palette: PaletteInfo) {
    // Keyed on the palette id, so switching palettes reloads that palette's saved choice instead
    // of keeping the previous palette's selection.
    var current by remember(palette.id) { mutableStateOf(PaletteAccent.forPalette(palette.id)) }
    val choice = current
    // Updates the on-screen selection and persists it per palette, so the row and the stored
    // setting stay in step.
    val pick: (Int) -> Unit = {
        current = it
        PaletteAccent.setChoice(palette.id, it)
    }
    val circle: Shape = CircleShape
    Row(
        modifier = Modifier.padding(start = 46.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A swatch is selected when its index is the stored choice, or when the choice is
        // RECOMMENDED and it is the palette's default accent. && binds tighter than ||.
        palette.accents.forEachIndexed { index, accent ->
            AccentSwatch(
                hint = accent.name,
                selected = choice == index || choice == PaletteAccent.RECOMMENDED && index == palette.defaultAccent,
                onPick = { pick(index) }
            ) { Box(Modifier.fillMaxSize().background(accent.color, circle)) }
        }
        // Extra swatch that follows the player's own accent instead of a palette entry
        AccentSwatch(
            hint = translated("oneconfig.themes.tooltip.player_accent", "Use my accent"),
            selected = choice == PaletteAccent.PLAYER,
            onPick = { pick(PaletteAccent.PLAYER) }
        ) {
            // This swatch has no palette colour of its own, so it shows an icon on the component
            // background.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(localTheme.current.componentBackground, circle),
                contentAlignment = Alignment.Center
            ) {
                Icon("profiles", localTheme.current.textColor, Modifier.size(8.dp))
            }
        }
    }
}

@Composable
private fun AccentSwatch(hint: String, selected: Boolean, onPick: () -> Unit, fill: @Composable () -> Unit) {
    val theme = localTheme.current
    val circle: Shape = CircleShape
    // The fill shrinks from 16dp to 14dp when selected, leaving a gap inside the 2dp ring.
    Box(
        modifier = Modifier
            .size(AccentSwatchSize)
            .border(
                if (selected) 2.dp else 1.dp,
                if (selected) theme.textColor else Color.Transparent,
                circle
            )
            .padding(if (selected) 3.dp else 2.dp)
            .control(hint, onPick, A11yRole.RadioButton, !selected, selected, shape = circle, clip = false)
    ) { fill() }
}
