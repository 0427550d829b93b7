package org.melmevik.oneconfig.internal.ui.themes

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A UITheme is *custom* when its [previewImage] carries the custom-theme marker, and its full spec
 * lives in the [CustomThemes] registry.
 */
private const val customPreviewPrefix: String = "custom-"

/**
 * A custom theme's previewImage is also its spec id. A prefixed theme with no registered spec
 * yields a null customSpec, so previewAsset falls back to previewImage.
 */
fun UITheme.isCustom(): Boolean = previewImage.startsWith(customPreviewPrefix)

/** The spec backing this theme, found by its theme id. */
val UITheme.customSpec: CustomThemeSpec?
    get() = if (isCustom()) CustomThemes.specs.firstOrNull { it.themeId == previewImage } else null

/**
 * WCAG contrast ratio of [foreground] drawn over [background].
 *
 * The background is forced opaque, so the foreground is composited onto a solid surface before
 * the luminances are compared.
 */
fun contrastRatio(
    foreground: Color,
    background: Color,
): Float {
    // The background is made opaque first, because compositing onto a translucent surface would
    // leave an alpha that luminance() ignores.
    val bb = background.copy(alpha = 1f)
    // A semi-transparent foreground is blended into the background, so the ratio measures the
    // color as it is actually seen.
    val la = foreground.compositeOver(bb).luminance()
    val lb = bb.luminance()
    // The 0.05 offset keeps the divisor above zero for pure black. The result runs from 1 (same
    // color) to 21 (white on black: 1.05 / 0.05).
    return (maxOf(la, lb) + 0.05f) / (minOf(la, lb) + 0.05f)
}

/** White or black, whichever contrasts more with [color]. */
fun readableOn(color: Color): Color =
    if (contrastRatio(Color.White, color) >= contrastRatio(Color.Black, color)) Color.White else Color.Black

/**
 * Text color for content drawn ON a solid [accent]-colored surface (filled button labels, filled
 * icons, circular pickers). A built-in theme keeps its [UITheme.accentTextColor] as long as it stays
 * legible on the accent (at least 3:1 contrast); otherwise, and always for a *custom* theme whose
 * accent is free-picked, the text color is re-derived for the live accent.
 */
fun UITheme.accentTextOn(accent: Color): Color =
    if (!isCustom() && contrastRatio(accentTextColor, accent) >= 3f) accentTextColor else readableOn(accent)

/**
 * Preview image for the theme list/background. A custom theme ([isCustom]) has no bundled asset,
 * so it shows its base theme's preview; any other theme uses its own [previewImage].
 */
val UITheme.previewAsset: String
    get() = customSpec?.let { baseTheme(it.base, it.light).previewImage } ?: previewImage

/** Map a [CustomBase] + light/dark flag to the matching built-in theme. */
fun baseTheme(
    base: CustomBase,
    light: Boolean,
): UITheme =
    when (base) {
        // The when is exhaustive over the enum, so a new CustomBase fails to compile until it is
        // mapped here.
        CustomBase.POLYFROSTED -> if (light) polyfrostedLight else polyfrostedDark
        CustomBase.POLYGLASS -> if (light) polyGlassLight else polyGlassDark
        CustomBase.MINECRAFT -> if (light) minecraftLight else minecraftDark
    }

/** The font a [CustomBase] natively uses. */
fun nativeFont(base: CustomBase): CustomFont = if (base == CustomBase.MINECRAFT) CustomFont.MINECRAFT else CustomFont.POPPINS

/** The single typography used for a [CustomFont]. */
private fun fontTypography(font: CustomFont): UITypography =
    when (font) {
        CustomFont.POPPINS -> polyfrostedDark.typography
        CustomFont.MINECRAFT -> minecraftTypography
    }

private fun rounded(dp: Dp): Shape = RoundedCornerShape(dp)

/** The single corner-radius shape-set used for a [CustomCorners] style. */
private fun cornerShapes(corners: CustomCorners): CornerShapes =
    when (corners) {
        CustomCorners.ROUNDED ->
            CornerShapes(
                rounded(Radii.LG),
                rounded(Radii.SM),
                rounded(Radii.MD),
                rounded(Radii.XS),
                CircleShape,
                rounded(4.dp),
                rounded(8.dp),
            )
        // The fifth slot is 4.dp here, so SOFT never draws a full circle.
        CustomCorners.SOFT ->
            CornerShapes(
                rounded(Radii.SM),
                rounded(4.dp),
                rounded(Radii.SM),
                rounded(3.dp),
                rounded(4.dp),
                rounded(2.dp),
                rounded(4.dp),
            )
        // Every slot is zero, including the fifth slot, which is a circle under ROUNDED.
        CustomCorners.SQUARE ->
            CornerShapes(
                rounded(0.dp),
                rounded(0.dp),
                rounded(0.dp),
                rounded(0.dp),
                rounded(0.dp),
                rounded(0.dp),
                rounded(0.dp),
            )
    }
