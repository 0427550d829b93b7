package org.melmevik.oneconfig.internal.ui.themes

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.internal.themes.Radii
import org.melmevik.design.ui.internal.themes.UITheme
import org.melmevik.design.ui.internal.themes.UITypography
import org.melmevik.design.ui.internal.themes.isCustom
import org.melmevik.design.ui.internal.themes.minecraftDark
import org.melmevik.design.ui.internal.themes.minecraftLight
import org.melmevik.design.ui.internal.themes.minecraftTypography
import org.melmevik.design.ui.internal.themes.palette
import org.melmevik.design.ui.internal.themes.polyGlassDark
import org.melmevik.design.ui.internal.themes.polyGlassLight
import org.melmevik.design.ui.internal.themes.polyfrostedDark
import org.melmevik.design.ui.internal.themes.polyfrostedLight

/** The spec for a Custom theme, or null for the built-in themes. */
val UITheme.customSpec: CustomThemeSpec?
    get() = if (isCustom) CustomThemes.specs.firstOrNull { it.themeId == previewImage } else null

/**
 * The preview asset a theme card should display: a Custom theme borrows its Base's
 * preview, a built-in theme keeps its own.
 */
val UITheme.previewAsset: String
    get() {
        // A Custom theme's previewImage holds its spec id (customSpec matches on it), so the card
        // shows the Base's preview instead. The id is used only if that Base has no preview.
        val spec = customSpec ?: return previewImage
        return baseTheme(spec.base, spec.light).previewImage ?: previewImage
    }

/** The built-in theme a [base] family resolves to in the requested [light] variant. */
fun baseTheme(base: CustomBase, light: Boolean): UITheme = when (base) {
    CustomBase.POLYFROSTED -> if (light) polyfrostedLight else polyfrostedDark
    CustomBase.POLYGLASS -> if (light) polyGlassLight else polyGlassDark
    CustomBase.MINECRAFT -> if (light) minecraftLight else minecraftDark
}

/**
 * The registered theme sharing [theme]'s family but in the requested [light]
 * variant. Themes with a [UITheme.palette] group snap to the counterpart in that
 * group; Custom themes resolve through [customSpec]; other built-in themes resolve
 * by name family ("PolyGlass Dark" ⇄ "PolyGlass Light"), skipping Custom themes.
 * Anything left falls back to the base theme matching its style.
 */
fun siblingTheme(theme: UITheme, light: Boolean): UITheme {
    // The registry is copied to a list once, because it may be searched twice below.
    val registry = ThemeRegistry.registry.toList()
    // A palette group takes priority. If the group has no theme in the requested variant,
    // resolution falls through to the later rules.
    theme.palette?.group?.let { group ->
        registry.firstOrNull { it.palette?.group == group && it.isLight == light }?.let { return it }
    }
    theme.customSpec?.let { return baseTheme(it.base, light) }
    // Custom registry entries are excluded, so a built-in theme never resolves to a Custom one by
    // name. A Custom theme with no matching spec skips this step.
    if (!theme.isCustom) {
        // For example, "PolyGlass Dark" and "PolyGlass Light" both reduce to "PolyGlass".
        val family = familyName(theme.name)
        registry.firstOrNull { !it.isCustom && familyName(it.name) == family && it.isLight == light }
            ?.let { return it }
    }
    // PolyGlass is checked before Minecraft style, so a theme that is both resolves to POLYGLASS.
    val base = when {
        theme.isPolyGlass -> CustomBase.POLYGLASS
        theme.isMinecraftStyle -> CustomBase.MINECRAFT
        else -> CustomBase.POLYFROSTED
    }
    return baseTheme(base, light)
}

/** A theme name without its trailing " Light" / " Dark" variant suffix. */
private fun familyName(name: String): String = name.removeSuffix(" Light").removeSuffix(" Dark")

/** The Base family's own body typeface. */
fun nativeFont(base: CustomBase): CustomFont =
    if (base == CustomBase.MINECRAFT) CustomFont.MINECRAFT else CustomFont.POPPINS

/** Resolves a picked typeface to its typography block. */
internal fun fontTypography(font: CustomFont): UITypography = when (font) {
    // Poppins has no block of its own here and reuses the typography of polyfrostedDark.
    CustomFont.POPPINS -> polyfrostedDark.typography
    CustomFont.MINECRAFT -> minecraftTypography
}

private fun rounded(dp: Dp): Shape = RoundedCornerShape(dp)

/** Concrete corner radii per [CustomCorners] preset. */
internal fun cornerShapes(corners: CustomCorners): CornerShapes = when (corners) {
    CustomCorners.ROUNDED -> CornerShapes(
        background = rounded(Radii.LG),
        small = rounded(Radii.SM),
        medium = rounded(Radii.MD),
        tiny = rounded(Radii.XS),
        circle = CircleShape,
        modIcon = rounded(4.dp),
        scrollBar = rounded(8.dp),
    )
    CustomCorners.SOFT -> CornerShapes(
        background = rounded(Radii.SM),
        small = rounded(4.dp),
        medium = rounded(Radii.SM),
        tiny = rounded(3.dp),
        circle = rounded(4.dp),
        modIcon = rounded(2.dp),
        scrollBar = rounded(4.dp),
    )
    // Every radius is zero here, including pill, so nothing renders rounded.
    CustomCorners.SQUARE -> CornerShapes(
        background = rounded(0.dp),
        small = rounded(0.dp),
        medium = rounded(0.dp),
        tiny = rounded(0.dp),
        circle = rounded(0.dp),
        modIcon = rounded(0.dp),
        scrollBar = rounded(0.dp),
    )
}

/** One shape per corner size of a custom theme. */
internal class CornerShapes(
    val background: Shape,
    val small: Shape,
    val medium: Shape,
    val tiny: Shape,
    val circle: Shape,
    val modIcon: Shape,
    val scrollBar: Shape,
)
