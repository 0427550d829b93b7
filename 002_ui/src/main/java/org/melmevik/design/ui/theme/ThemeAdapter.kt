package org.melmevik.design.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.tokens.Contrast
import org.melmevik.design.tokens.Radius
import org.melmevik.design.tokens.Scheme
import org.melmevik.design.tokens.Style
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.internal.themes.accent as liveAccent
import org.melmevik.design.ui.internal.themes.resolvedRingWidth
import org.melmevik.design.ui.internal.themes.resolvedStates
import org.melmevik.design.ui.internal.themes.resolvedStatus

/*
 * Adapts a palette theme ([PolyThemeData]) to the design system's runtime theme ([UiTheme]):
 * the palette's surfaces, text, borders and accent, and the token theme of the same scheme,
 * style and contrast for what the palette doesn't set (status and state colours, shadows).
 */

/** A theme built from a source palette, its contrast and its accent. */
private class AdaptedTheme(
    /** The palette this was built from. */
    val source: PolyThemeData,
    /** The contrast it was built under. */
    val contrast: UiContrast,
    /** The accent it was built under. */
    val accent: Color,
    /** The style it was built under. */
    val style: ThemeStyle,
    /** Whether it was light. */
    val light: Boolean,
    /** The focus ring colour it was built under. */
    val ring: Color,
    /** The theme itself. */
    val theme: UiTheme,
) {
    /** Whether this was built from those inputs. */
    fun matches(source: PolyThemeData, contrast: UiContrast, accent: Color): Boolean =
        this.source === source && this.contrast == contrast && this.accent == accent &&
            style == source.style && light == source.isLight && ring == source.focusRingColor
}

/** The last theme adapted; rebuilt when any of its inputs changes. */
@Volatile
private var adapted: AdaptedTheme? = null

/** This palette as a [UiTheme] at [contrast], painted with the live accent. */
@ExperimentalDesignUiApi
public fun PolyThemeData.toUiTheme(contrast: UiContrast): UiTheme {
    val accent = liveAccent
    adapted?.takeIf { it.matches(this, contrast, accent) }?.let { return it.theme }
    val tokens = UiTheme.of(
        if (isLight) Scheme.Light else Scheme.Dark,
        when (style) {
            ThemeStyle.Flat -> Style.Flat
            ThemeStyle.Glass -> Style.Glass
            ThemeStyle.Pixel -> Style.Pixel
        },
        if (contrast == UiContrast.High) Contrast.High else Contrast.Normal,
    )
    val theme = UiTheme(
        name = name,
        isLight = isLight,
        style = style,
        contrast = contrast,
        translucent = pageBackground.alpha < 1f,
        backgrounds = UiBackgrounds(
            well = pageBackground,
            page = pageBackground,
            chrome = sidebarBackground,
            surface = modCardBackground,
            control = componentBackground,
            overlay = popupBackground,
        ),
        text = UiTextColors(
            primary = textColor,
            secondary = mutedText,
            link = accent,
            disabled = textColor.copy(alpha = textColor.alpha * disabledAlpha),
        ),
        borders = UiBorders(subtle = borderColor, control = borderColor, selected = accent),
        accent = UiAccent(solid = accent, onSolid = accentTextColor, ring = focusRingColor),
        status = resolvedStatus ?: tokens.status,
        states = resolvedStates ?: tokens.states,
        scrim = scrimColor,
        shadows = UiShadows(shadowEnabled, shadowColor, tokens.shadows.raised, tokens.shadows.dropdown, tokens.shadows.dialog),
        ringWidth = resolvedRingWidth ?: tokens.ringWidth,
        radiusScale = tokens.radiusScale,
        fontFamily = fontFamily,
    )
    adapted = AdaptedTheme(this, contrast, accent, style, isLight, focusRingColor, theme)
    return theme
}

/** The page colour as seen: the page background over white (light) or black (dark). */
@ExperimentalDesignUiApi
public fun UiTheme.pageSurface(): Color =
    backgrounds.page.compositeOver(if (isLight) Color.White else Color.Black)

/** The corner radius of a control under this theme's radius scale. */
@ExperimentalDesignUiApi
public val UiTheme.controlRadius: Dp
    get() = (Radius.MD * radiusScale).dp
