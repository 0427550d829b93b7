/*
 * Lets a Compose Color and its chroma settings be edited through a PolyColor swatch button, then
 * reports each pick back as separate color and chroma callbacks.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import org.melmevik.compose.render.PolyColor
import org.melmevik.design.ui.components.ColorSwatchButton

// Swatch button that edits a Compose color plus its chroma settings through a PolyColor.
@Composable
fun ColorSwatch(
	color: Color,
	chroma: Boolean = false,
	chromaSpeed: Float = 1f,
	onColorChanged: (Color) -> Unit,
	onChromaChanged: ((Boolean, Float) -> Unit)? = { chroma, speed -> },
) {
    // Keyed on both callbacks, so the handler given to the button is rebuilt only when one of them
    // changes.
    val onPicked = remember(onColorChanged, onChromaChanged) {
        { picked: PolyColor ->
            onColorChanged(Color(picked.normalARGB))
            // A null onChromaChanged skips the chroma update, while the color update still
            // happens.
            onChromaChanged?.invoke(picked.chroma, picked.chromaSpeed)
        }
    }
    // The PolyColor is built fresh from the caller's current values on each recomposition.
    ColorSwatchButton(
        color = PolyColor(
            argb = color.toArgb(),
            chroma = chroma,
            chromaSpeed = chromaSpeed,
        ),
        onColorChanged = onPicked,
        hideOpacity = true,
    )
}
