package org.melmevik.design.ui.internal.fonts

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.sp
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * A slot's size adjustment plus its pixel size: [adjust] scales the font size (`1f` = unscaled);
 * [pixelSize] is the pixel cell every glyph draws on, or `null` for vector fonts.
 */
internal data class SlotSizing(val adjust: Float, val pixelSize: Float?) {

    /** `true` when adjustment changes nothing: unit adjust, vector font. */
    val isIdentity: Boolean get() = adjust == 1f && pixelSize == null

    /**
     * The effective font size (sp) for [size]: scaled by [adjust], then, for pixel fonts, snapped in
     * [density] (times [surfaceRatio]) to a whole number of at least one physical pixel per font pixel.
     */
    fun size(size: Float, density: Density, surfaceRatio: Float = 1f): Float {
        val scaled = size * adjust
        val pixel = pixelSize ?: return scaled
        return density.run {
            // Snapping works in surface pixels, hence the multiply here and the divide after. With
            // density 1.5, font scale 1, pixel 8: 10sp is 15px, 15 / 8 rounds to 2, giving 16px,
            // about 10.67sp.
            val displayPx = scaled.sp.toPx() * surfaceRatio
            (max(1, (displayPx / pixel).roundToInt()) * pixel / surfaceRatio).toSp().value
        }
    }
}
