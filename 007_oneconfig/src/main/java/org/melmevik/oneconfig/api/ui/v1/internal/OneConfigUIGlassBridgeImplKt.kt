package org.melmevik.oneconfig.api.ui.v1.internal

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color
import org.melmevik.oneconfig.internal.ui.themes.CustomBase
import org.melmevik.oneconfig.internal.ui.themes.accentTextOn
import org.melmevik.oneconfig.internal.ui.themes.baseTheme
import org.melmevik.oneconfig.internal.ui.themes.customSpec
import org.melmevik.oneconfig.internal.ui.themes.isCustom
import org.melmevik.oneconfig.internal.ui.themes.palette
import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry
import org.melmevik.oneconfig.internal.ui.themes.UITheme

/**
 * The base theme a fixed [UITheme] was built from; null when none is provided.
 */
internal val LocalVariantBase: ProvidableCompositionLocal<UITheme?> = compositionLocalOf { null }

/**
 * Returns a copy of base recolored for the requested mode (dark true means dark), keeping base's
 * shapes so only colors change.
 */
private fun variantOf(
    base: UITheme,
    dark: Boolean,
    keepAccent: Boolean,
    opaque: Boolean,
    accent: Color,
): UITheme {
    // The theme already matches the requested mode
    if (base.isLight != dark) return base
    // The sibling in the requested mode supplies the mode-correct colors; the base keeps its shapes
    val sibling = siblingOf(base, !dark)
    // With keepAccent, base's accent text color is kept; otherwise it is recomputed against the
    // sibling's colors for the given accent.
    val accentText = if (keepAccent) base.accentTextColor else accentTextOn(sibling, accent)
    // Colors come from the sibling and shapes from base, so a theme with custom shapes keeps them
    // after a mode switch.
    val variant = sibling.copy(
        accentTextColor = accentText,
        backgroundShape = base.backgroundShape, sideBarNavigationEntryShape = base.sideBarNavigationEntryShape,
        modCardShape = base.modCardShape, checkBoxShape = base.checkBoxShape,
        buttonShape = base.buttonShape, popupShape = base.popupShape, circleShape = base.circleShape,
    ).withControlTrackColor(sibling.controlTrackColor)
    return if (opaque) variant.withOpaqueSurfaces() else variant
}

/**
 * Resolves the twin of [theme] for the requested mode, by first-match:
 *  1. a registered theme in the same palette group drawn in the desired mode,
 *  2. for a theme with a custom spec, the [baseTheme] of that spec's base in the desired mode,
 *  3. for a non-custom theme, any other non-custom theme sharing its [familyName] and drawn in the desired mode,
 *  4. otherwise a plain [baseTheme] (polyglass, minecraft, or polyfrosted) drawn in the desired mode.
 */
private fun siblingOf(theme: UITheme, light: Boolean): UITheme {
    // Snapshot the registry once so both searches below scan the same list.
    val all = ThemeRegistry.registry.toList()
    theme.palette?.group?.let { group ->
        all.firstOrNull { it.palette?.group == group && it.isLight == light }?.let { return it }
    }
    // A custom theme never reaches the family match; its spec's base decides the sibling.
    theme.customSpec?.let { spec -> return baseTheme(spec.base, light) }
    // Custom themes are skipped here and never chosen as a family match.
    if (!theme.isCustom) {
        val family = familyName(theme.name)
        all.firstOrNull { !it.isCustom && familyName(it.name) == family && it.isLight == light }?.let { return it }
    }
    // Liquid glass takes precedence over Minecraft style when a theme has both.
    return baseTheme( // falls back to the theme's style
        when {
            theme.liquidGlass -> CustomBase.POLYGLASS
            theme.isMinecraftStyle -> CustomBase.MINECRAFT
            else -> CustomBase.POLYFROSTED
        },
        light,
    )
}

/** A theme's family name with its mode suffix stripped, so a light/dark pair groups together. */
private fun familyName(name: String): String = name.removeSuffix(" Light").removeSuffix(" Dark")
