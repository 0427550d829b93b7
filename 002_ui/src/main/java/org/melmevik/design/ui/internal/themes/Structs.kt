/*
 * Turns settings-slider percentages into alpha values, picks legible text colors by luminance
 * contrast, and reads optional styling from a PolyThemeData only when it is a UITheme.
 * surfaceOpacity uses the absolute mapping for plain themes and the relative scaling for glass
 * themes.
 */
package org.melmevik.design.ui.internal.themes

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.unit.Dp
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.design.ui.theme.PolyThemeData
import org.melmevik.design.ui.theme.UiStateColors
import org.melmevik.design.ui.theme.UiStatusPalette
import kotlin.math.max
import kotlin.math.min

@JvmField
val DEFAULT_PAGE_OPACITY = 88f
@JvmField
val DEFAULT_SIDEBAR_OPACITY = 80f

/** Sets alpha to [percent] of full opacity. */
fun Color.withOpacityPercent(percent: Float): Color =
    copy(alpha = (percent / 100f).coerceIn(0f, 1f))

/**
 * Keeps the color's own alpha when percent equals defaultPercent, and expects defaultPercent
 * strictly between 0 and 100, since both branches divide by it or by its gap to 100.
 */
fun Color.scaleOpacity(percent: Float, defaultPercent: Float): Color {
    val newAlpha = if (percent <= defaultPercent) {
        // Below the default, alpha shrinks linearly toward 0, so alpha 0.5 with default 88 and
        // percent 44 gives 0.25.
        alpha * percent / defaultPercent
    } else {
        // Above the default, alpha moves linearly toward 1 at 100, so alpha 0.5 with default 88
        // and percent 94 gives 0.5 + 0.5 × 6/12 = 0.75.
        alpha + (1f - alpha) * (percent - defaultPercent) / (100f - defaultPercent)
    }
    return copy(alpha = newAlpha.coerceIn(0f, 1f))
}

/** Glass uses settings sliders as relative strength ([defaultPercent] = full strength). */
fun glassOpacity(percent: Float, defaultPercent: Float): Float =
    (percent / defaultPercent).coerceIn(0f, 1f)

fun UITheme.surfaceOpacity(color: Color, percent: Float, defaultPercent: Float): Color =
    if (isPolyGlass) color.scaleOpacity(percent, defaultPercent) else color.withOpacityPercent(percent)

fun UITheme.isCustom(): Boolean = previewImage.startsWith("custom-")

/**
 * These three properties are null for any theme that is not a UITheme.
 */
val PolyThemeData.resolvedStatus: UiStatusPalette? get() = (this as? UITheme)?.statusPalette
val PolyThemeData.resolvedStates: UiStateColors? get() = (this as? UITheme)?.stateColors
val PolyThemeData.resolvedRingWidth: Dp? get() = (this as? UITheme)?.ringWidth

/** [accentTextColor] when legible on [accent]; otherwise auto-contrast ink. */
fun UITheme.accentTextOn(accent: Color): Color =
    if (accentTextColor.contrastRatio(accent) < 3f) {
        // Falls back when the theme's accent text color is under a 3:1 ratio.
        accent.readableOn()
    } else {
        accentTextColor
    }

fun Color.contrastRatio(background: Color): Float {
    // The background is made opaque and the foreground is blended over it, so a translucent color
    // is judged by what actually shows.
    val bg = background.copy(alpha = 1f)
    val l1 = this.compositeOver(bg).luminance()
    val l2 = bg.luminance()
    // Orders the luminances so the result is at least 1, whichever color is lighter.
    return (max(l1, l2) + 0.05f) / (min(l1, l2) + 0.05f)
}

/**
 * Ties go to white.
 */
fun Color.readableOn(): Color =
    if (Color.White.contrastRatio(this) >= Color.Black.contrastRatio(this)) Color.White else Color.Black

/** Logo path, preferring the global override over the theme's own branding. */
internal fun brandedLogoPath(theme: UITheme): String =
    PolyTheme.logoOverride ?: theme.branding.logoPath
