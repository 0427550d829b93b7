package org.melmevik.design.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * WCAG 2.1 contrast ratio against [other], 1:1 (identical) to 21:1 (black on
 * white).
 */
@ExperimentalDesignUiApi
public fun Color.contrastAgainst(other: Color): Float {
    // A translucent colour contributes only its composited shade, so measure
    // luminance after laying it over the background it actually sits on.
    val foreground = if (alpha < 1f) compositeOver(other) else this
    // The 0.05 offset keeps the ratio finite when a luminance is zero: white (1.0) on black (0.0)
    // gives 1.05 / 0.05 = 21.
    val light = foreground.luminance() + 0.05f
    val dark = other.luminance() + 0.05f
    // Dividing the larger by the smaller makes the result independent of argument order and never
    // below 1.
    return if (light > dark) light / dark else dark / light
}

private const val CONTRAST_STEPS = 20

/**
 * This colour moved towards black or white in [CONTRAST_STEPS] steps until it
 * reaches [minContrast] against [surface]; already-legible colours are returned
 * unchanged. The direction is chosen from [surface]'s luminance. If no step is
 * legible enough, returns black or white with this colour's alpha.
 */
@ExperimentalDesignUiApi
public fun Color.legibleOn(surface: Color, minContrast: Float = 4.5f): Color {
    if (contrastAgainst(surface) >= minContrast) return this
    // Dark surfaces push towards white, light ones towards black.
    val target = if (surface.luminance() > 0.5f) Color.Black else Color.White
    for (step in 1..CONTRAST_STEPS) {
        // Only the RGB moves because the target keeps this colour's alpha; step 10 of 20 is
        // halfway.
        val candidate = lerp(this, target.copy(alpha = alpha), step.toFloat() / CONTRAST_STEPS)
        if (candidate.contrastAgainst(surface) >= minContrast) return candidate
    }
    // This fallback can still fall short of minContrast.
    return target.copy(alpha = alpha)
}
