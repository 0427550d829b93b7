package org.melmevik.oneconfig.api.ui.v1.internal

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color
import org.melmevik.oneconfig.internal.ui.themes.CustomBase
import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry
import org.melmevik.oneconfig.internal.ui.themes.UITheme
import org.melmevik.oneconfig.internal.ui.themes.accentTextOn
import org.melmevik.oneconfig.internal.ui.themes.baseTheme
import org.melmevik.oneconfig.internal.ui.themes.customSpec
import org.melmevik.oneconfig.internal.ui.themes.isCustom
import org.melmevik.oneconfig.internal.ui.themes.palette

/**
 * CompositionLocal holding the variant base theme, or null when none is provided.
 */
internal val LocalVariantBase: ProvidableCompositionLocal<UITheme?> = compositionLocalOf { null }

/**
 * Returns [base] in the requested [dark] mode. If [base] already matches it is returned as is;
 * otherwise the colours come from the opposite-mode sibling (see [siblingOf]) while the shapes
 * and typography are kept from [base]. With [keepAccent] the accent text colour of [base] is kept,
 * else it is computed for [accent] on the sibling. [opaque] makes the surfaces opaque.
 */
private fun variantOf(base: UITheme, dark: Boolean, keepAccent: Boolean, opaque: Boolean, accent: Color): UITheme {
    // isLight differs from dark exactly when base already has the requested mode, so nothing needs
    // rebuilding.
    if (base.isLight != dark) return base
    // The sibling is looked up in the opposite mode, which is the requested one.
    val s = siblingOf(base, !dark)
    // Accent text is computed against the sibling's colours so it matches the new surfaces.
    val txt = if (keepAccent) base.accentTextColor else accentTextOn(s, accent)
    // Only typography, shapes and accent text come from base; every other colour comes from the
    // sibling.
    val v = s.copy(
        typography = base.typography, backgroundShape = base.backgroundShape,
        sideBarNavigationEntryShape = base.sideBarNavigationEntryShape, modCardShape = base.modCardShape,
        checkBoxShape = base.checkBoxShape, buttonShape = base.buttonShape,
        popupShape = base.popupShape, circleShape = base.circleShape,
        accentTextColor = txt,
    ).withControlTrackColor(s.controlTrackColor)
    // Opacity is applied last so it acts on the final merged colours.
    return if (opaque) v.withOpaqueSurfaces() else v
}

/**
 * Resolves the sibling of [theme] in the [light] mode: first a registered theme of the same palette
 * group, then the base of a custom theme, then a registered theme of the same name family, and
 * finally the generic base theme matching [theme]'s style.
 */
private fun siblingOf(theme: UITheme, light: Boolean): UITheme {
    // Snapshot taken once because the registry may be scanned twice below.
    val all = ThemeRegistry.registry.toList()
    // A shared palette group takes precedence over every other match.
    theme.palette?.group?.let { g -> all.firstOrNull { it.palette?.group == g && it.isLight == light }?.let { return it } }
    // Custom themes never reach the name-family match; their declared base decides.
    theme.customSpec?.let { return baseTheme(it.base, light) }
    if (!theme.isCustom) {
        // For example, "Ocean Light" and "Ocean Dark" both give "Ocean".
        val fam = familyName(theme.name)
        all.firstOrNull { !it.isCustom && familyName(it.name) == fam && it.isLight == light }
            ?.let { return it }
    }
    // Liquid glass is checked before Minecraft style, so a theme with both resolves to POLYGLASS.
    return baseTheme(if (theme.liquidGlass) CustomBase.POLYGLASS else if (theme.isMinecraftStyle) CustomBase.MINECRAFT else CustomBase.POLYFROSTED, light)
}

/** Theme name without its " Light" / " Dark" suffix. */
private fun familyName(name: String): String = name.removeSuffix(" Light").removeSuffix(" Dark")
