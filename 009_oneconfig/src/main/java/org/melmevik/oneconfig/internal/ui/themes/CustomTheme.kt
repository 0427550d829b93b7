package org.melmevik.oneconfig.internal.ui.themes

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.min

/** Whether this theme is a user custom theme (its preview image id starts with `custom-`). */
val UITheme.isCustom: Boolean get() = previewImage.startsWith("custom-")

/** The editable [CustomThemeSpec] for a custom theme, or null when there is none. */
val UITheme.customSpec: CustomThemeSpec?
    get() = if (isCustom) CustomThemes.specs.firstOrNull { it.themeId == previewImage } else null

/** Contrast ratio between a foreground colour and the opaque area behind it (1–21). */
fun contrastRatio(foreground: Color, background: Color): Float {
    // The background is made opaque and the foreground composited over it, so a translucent
    // foreground is measured as it would actually appear.
    val bgOpaque = background.copy(alpha = 1f)
    val l1 = foreground.compositeOver(bgOpaque).luminance()
    val l2 = bgOpaque.luminance()
    val hi = max(l1, l2)
    val lo = min(l1, l2)
    // The 0.05 offsets keep the ratio finite for black: white on black gives (1 + 0.05) / (0 +
    // 0.05) = 21, and identical colours give 1.
    return (hi + 0.05f) / (lo + 0.05f)
}

/**
 * Pure white or pure black, whichever has the higher contrast ratio on [color]
 * (white when both are equal).
 */
fun readableOn(color: Color): Color {
    val w = contrastRatio(Color.White, color)
    val b = contrastRatio(Color.Black, color)
    return if (w >= b) Color.White else Color.Black
}

/**
 * The on-accent text colour to draw on [accent]: the theme's designed
 * [UITheme.accentTextColor] for a shipped theme when it reaches a contrast ratio of at
 * least 3:1 against that accent; otherwise the more readable of white / black via [readableOn].
 */
fun UITheme.accentTextOn(accent: Color): Color =
    if (isCustom || contrastRatio(accentTextColor, accent) < 3.0f) readableOn(accent) else accentTextColor

/** Preview asset for the theme image / picker: custom themes inherit their base theme's art. */
val UITheme.previewAsset: String
    get() = customSpec?.let { baseTheme(it.base, it.light).previewImage } ?: previewImage

/** The shipped theme a custom spec builds on. */
fun baseTheme(base: CustomBase, light: Boolean): UITheme = when (base) {
    // Each base maps to its light or dark shipped variant; custom themes also take their preview
    // art from this.
    CustomBase.POLYFROSTED -> if (light) PolyfrostedLight else PolyfrostedDark
    CustomBase.POLYGLASS -> if (light) PolyGlassLight else PolyGlassDark
    CustomBase.MINECRAFT -> if (light) MinecraftLight else MinecraftDark
}

private fun rounded(dp: Dp): Shape = RoundedCornerShape(dp)

/** The corner-rounding preset expanded to a full shape scale. */
internal fun cornerShapes(corners: CustomCorners): CornerShapes = when (corners) {
    // Only ROUNDED uses a true CircleShape for circle; the other presets replace it with a small
    // or zero radius.
    CustomCorners.ROUNDED -> CornerShapes(
        background = rounded(Radii.LG), small = rounded(Radii.SM), medium = rounded(Radii.MD),
        tiny = rounded(Radii.XS), circle = CircleShape, modIcon = rounded(4.dp), scrollBar = rounded(8.dp),
    )
    CustomCorners.SOFT -> CornerShapes(
        background = rounded(Radii.SM), small = rounded(4.dp), medium = rounded(Radii.SM),
        tiny = rounded(3.dp), circle = rounded(4.dp), modIcon = rounded(2.dp), scrollBar = rounded(4.dp),
    )
    // Every slot, including circle, is 0 dp, so nothing in this preset is rounded.
    CustomCorners.SQUARE -> CornerShapes(
        background = rounded(0.dp), small = rounded(0.dp), medium = rounded(0.dp),
        tiny = rounded(0.dp), circle = rounded(0.dp), modIcon = rounded(0.dp), scrollBar = rounded(0.dp),
    )
}
