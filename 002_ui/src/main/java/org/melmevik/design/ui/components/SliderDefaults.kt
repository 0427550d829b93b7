/*
 * Slider measurements per ControlSize and colors taken from the current theme; the color getters
 * are composable, so they can be read only from composition.
 */
package org.melmevik.design.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.theme.PolyTheme

/** Resolved geometry and color defaults for sliders. */
@ExperimentalDesignUiApi
object SliderDefaults {
    val size: ControlSize = ControlSize.Regular

    /**
     * The thumb grows with size; the Regular default gives a 19.dp thumb over a 5.dp track.
     */
    fun thumbSize(size: ControlSize): Dp = when (size) {
        ControlSize.Compact -> 14.dp
        ControlSize.Regular -> 19.dp
        ControlSize.Large -> 21.dp
        ControlSize.ExtraLarge -> 24.dp
    }

    fun trackHeight(size: ControlSize): Dp = when (size) {
        ControlSize.Compact -> 4.dp
        ControlSize.Regular -> 5.dp
        ControlSize.Large -> 6.dp
        ControlSize.ExtraLarge -> 7.dp
    }

    @get:Composable
    val trackColor: Color
        get() = restTrackColor(PolyTheme.current)

    /**
     * Secondary text color with reduced alpha, recomputed from the theme on each read.
     */
    @get:Composable
    val mutedFillColor: Color
        get() = PolyTheme.current.textColorSecondary.copy(alpha = MUTED_FILL_ALPHA)

    @JvmField
    val MUTED_THUMB_ALPHA: Float = 0.5f
}
