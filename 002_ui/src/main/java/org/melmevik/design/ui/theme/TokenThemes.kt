/*
 * Turns a token Theme snapshot into a Compose UiTheme and caches one result per Theme key for the
 * life of the process. Callers go through tokenTheme, and on a cache miss computeIfAbsent runs
 * buildTokenTheme. That function maps the enum axes to UI enums, wraps color tokens in Color,
 * converts sizes to dp, converts shadow layers through shadowLayer and takes its display name from
 * tokenThemeName. Whether a lookup hits depends on how Theme defines equals and hashCode.
 */
package org.melmevik.design.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.util.concurrent.ConcurrentHashMap
import org.melmevik.design.tokens.Contrast
import org.melmevik.design.tokens.Fonts
import org.melmevik.design.tokens.Scheme
import org.melmevik.design.tokens.ShadowLayer
import org.melmevik.design.tokens.Style
import org.melmevik.design.tokens.Theme
import org.melmevik.design.ui.internal.themes.minecraftDark
import org.melmevik.design.ui.internal.themes.polyfrostedDark

/**
 * Shared across threads: computeIfAbsent builds at most one UiTheme per key atomically, and
 * because nothing removes entries, every distinct Theme looked up stays held here.
 */
private val tokenThemes = ConcurrentHashMap<Theme, UiTheme>()

/** The [UiTheme] derived from [theme]'s token snapshot, built once and cached. */
fun tokenTheme(theme: Theme): UiTheme = tokenThemes.computeIfAbsent(theme, ::buildTokenTheme)

/**
 * Copies token values into the UiTheme groups without adjusting them; isLight is true only for
 * Scheme.Light, so any other scheme is treated as dark.
 */
private fun buildTokenTheme(theme: Theme): UiTheme = UiTheme(
    name = tokenThemeName(theme),
    isLight = theme.scheme == Scheme.Light,
    style = when (theme.style) {
        // This when has no else branch, so adding a constant to Style stops compilation here until
        // it is mapped to a ThemeStyle.
        Style.Flat -> org.melmevik.design.ui.theme.ThemeStyle.Flat
        Style.Glass -> org.melmevik.design.ui.theme.ThemeStyle.Glass
        Style.Pixel -> org.melmevik.design.ui.theme.ThemeStyle.Pixel
    },
    contrast = when (theme.contrast) {
        // Same exhaustive mapping for Contrast: each new constant needs a UiContrast counterpart.
        Contrast.Normal -> org.melmevik.design.ui.theme.UiContrast.Normal
        Contrast.High -> org.melmevik.design.ui.theme.UiContrast.High
    },
    translucent = theme.translucent,
    backgrounds = UiBackgrounds(
        well = Color(theme.bgWell),
        page = Color(theme.bgPage),
        chrome = Color(theme.bgChrome),
        surface = Color(theme.bgSurface),
        control = Color(theme.bgControl),
        overlay = Color(theme.bgOverlay),
    ),
    text = UiTextColors(
        primary = Color(theme.textPrimary),
        secondary = Color(theme.textSecondary),
        link = Color(theme.textLink),
        disabled = Color(theme.textDisabled),
    ),
    borders = UiBorders(
        subtle = Color(theme.borderSubtle),
        control = Color(theme.borderControl),
        selected = Color(theme.borderSelected),
    ),
    accent = UiAccent(
        solid = Color(theme.accentSolid),
        onSolid = Color(theme.accentOnSolid),
        ring = Color(theme.accentRing),
    ),
    status = UiStatusPalette(
        danger = UiStatusColors(
            solid = Color(theme.statusDangerSolid),
            onSolid = Color(theme.statusDangerOnSolid),
            text = Color(theme.statusDangerText),
            subtle = Color(theme.statusDangerSubtle),
            border = Color(theme.statusDangerBorder),
        ),
        success = UiStatusColors(
            solid = Color(theme.statusSuccessSolid),
            onSolid = Color(theme.statusSuccessOnSolid),
            text = Color(theme.statusSuccessText),
            subtle = Color(theme.statusSuccessSubtle),
            border = Color(theme.statusSuccessBorder),
        ),
        warning = UiStatusColors(
            solid = Color(theme.statusWarningSolid),
            onSolid = Color(theme.statusWarningOnSolid),
            text = Color(theme.statusWarningText),
            subtle = Color(theme.statusWarningSubtle),
            border = Color(theme.statusWarningBorder),
        ),
        info = UiStatusColors(
            solid = Color(theme.statusInfoSolid),
            onSolid = Color(theme.statusInfoOnSolid),
            text = Color(theme.statusInfoText),
            subtle = Color(theme.statusInfoSubtle),
            border = Color(theme.statusInfoBorder),
        ),
    ),
    states = UiStateColors(
        hover = Color(theme.stateHover),
        pressed = Color(theme.statePressed),
        fillHover = Color(theme.stateFillHover),
        fillPressed = Color(theme.stateFillPressed),
    ),
    scrim = Color(theme.scrim),
    shadows = UiShadows(
        enabled = theme.shadowsEnabled,
        color = Color(theme.shadowColor),
        raised = theme.shadowRaised.map(::shadowLayer),
        dropdown = theme.shadowDropdown.map(::shadowLayer),
        dialog = theme.shadowDialog.map(::shadowLayer),
    ),
    ringWidth = theme.ringWidth.dp,
    radiusScale = theme.radiusScale,
    fontFamily = when (theme.fontFamily) {
        // Only Fonts.PIXEL selects minecraftDark's font family; every other value falls back to
        // polyfrostedDark's, so an unrecognized font token never fails the build.
        Fonts.PIXEL -> minecraftDark.fontFamily
        else -> polyfrostedDark.fontFamily
    },
)

/**
 * Converts offsets, blur and spread to dp and wraps the color; callers map whole lists, so layer
 * order and count are kept and an empty token list yields no layers.
 */
private fun shadowLayer(layer: ShadowLayer) = UiShadowLayer(
    offsetX = layer.offsetX.dp,
    offsetY = layer.offsetY.dp,
    blur = layer.blur.dp,
    spread = layer.spread.dp,
    color = Color(layer.color),
)

/** Human-readable theme name derived from the axes. */
private fun tokenThemeName(theme: Theme): String {
    // Exhaustive like the style mapping above, so a new Style also needs a family name here.
    val family = when (theme.style) {
        Style.Flat -> "Polyfrosted"
        Style.Glass -> "PolyGlass"
        Style.Pixel -> "Minecraft"
    }
    val scheme = if (theme.scheme == Scheme.Light) "Light" else "Dark"
    // The suffix carries its own leading space so Normal contrast adds nothing; e.g. Glass, Light,
    // High gives "PolyGlass Light High Contrast" and Flat, Dark, Normal gives "Polyfrosted Dark".
    val contrast = if (theme.contrast == Contrast.High) " High Contrast" else ""
    return "$family $scheme$contrast"
}
