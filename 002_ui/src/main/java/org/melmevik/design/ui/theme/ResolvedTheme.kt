package org.melmevik.design.ui.theme

import org.melmevik.design.tokens.Scheme
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.internal.themes.ResolvedThemes

/**
 * A theme with every value resolved: colours are ARGB integers.
 */
@ExperimentalDesignUiApi
public class ResolvedTheme internal constructor(
    public val id: String,
    public val name: String,
    public val style: ThemeStyle,
    public val scheme: Scheme,
    public val highContrast: Boolean,
    /** Flat token name to ARGB. */
    public val colors: Map<String, Int>,
    public val radiusScale: Float,
    public val glass: Float?,
    public val ringWidth: Float,
    public val translucent: Boolean,
    /** The font slots this theme changes. */
    public val fonts: Map<FontSlot, FontSlotSpec>,
    /** Contrast failures found in this theme. */
    public val failing: List<ContrastFailure>,
) {
    /** The ARGB value of [token]. Throws [IllegalArgumentException] for an unknown token. */
    public fun color(token: String): Int =
        colors[token] ?: throw IllegalArgumentException("Unknown color token \"$token\".")

    /** This theme as [PolyThemeData]. */
    public fun toPolyThemeData(): PolyThemeData = ResolvedThemes.polyThemeData(this)

    /** This theme as [PolyThemeData], with [fonts] applied. */
    public fun toPolyThemeData(fonts: LoadedFonts): PolyThemeData =
        fonts.applyTo(ResolvedThemes.polyThemeData(this))

    /** This theme as [UiTheme]. */
    public fun toUiTheme(): UiTheme = ResolvedThemes.uiTheme(this)

    /** This theme as [UiTheme], with [fonts] applied. */
    public fun toUiTheme(fonts: LoadedFonts): UiTheme = ResolvedThemes.uiTheme(this, fonts)
}
