/*
 * Defines six ready-made UITheme presets, four in the Catppuccin group and two in the Nord group,
 * each built by paletteTheme from fourteen explicit colours, a logomark choice and a PaletteInfo.
 * paletteTheme gives every theme the same shapes from the Radii scale plus CircleShape, takes its
 * typography from polyfrostedDark and passes true for one UITheme flag. It then chains
 * withControlTrackColor and withPalette, so the track colour and palette info are set on the
 * finished theme. Accent banks come from paletteAccents, which wraps ARGB longs in Color and keeps
 * their order; the Catppuccin helper fixes the fourteen names so each flavour only supplies
 * values.
 */
package org.melmevik.oneconfig.internal.ui.themes

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import org.melmevik.design.ui.internal.themes.PaletteAccentOption
import org.melmevik.design.ui.internal.themes.PaletteInfo
import org.melmevik.design.ui.internal.themes.Radii
import org.melmevik.design.ui.internal.themes.UIBranding
import org.melmevik.design.ui.internal.themes.UITheme
import org.melmevik.design.ui.internal.themes.polyfrostedDark
import org.melmevik.design.ui.internal.themes.withPalette

/*
 * Palette Themes
 *
 * These palettes are exact presets: the raw surface/text colours are written
 * directly to the theme's roles. Each ships its flavour's accent bank and a
 * default accent: four Catppuccin (Latte, Frappé, Macchiato, Mocha) and two
 * Nord (Dark, Light).
 */

private const val CATPPUCCIN_GROUP = "Catppuccin"
/**
 * Both Nord presets report this same group while their PaletteInfo names differ ("Nord" versus
 * "Nord Light").
 */
private const val NORD_GROUP = "Nord"
/**
 * Read as a zero-based position in catppuccinAccents order (Rosewater 0, Flamingo 1, Pink 2, Mauve
 * 3), 3 lands on Mauve, so reordering that helper's pairs would change the default for all four
 * flavours.
 */
private const val CATPPUCCIN_DEFAULT_ACCENT = 3 // Mauve

/**
 * Maps each name/ARGB pair to a PaletteAccentOption in argument order, so list position follows
 * call order; passing no entries gives an empty list, and repeated names are kept as separate
 * options.
 */
private fun paletteAccents(vararg entries: Pair<String, Long>): List<PaletteAccentOption> =
    entries.map { (name, argb) -> PaletteAccentOption(name, Color(argb)) }

// Catppuccin accent order: rosewater, flamingo, pink, mauve, red, maroon,
// peach, yellow, green, teal, sky, sapphire, blue, lavender.
private fun catppuccinAccents(
    rosewater: Long, flamingo: Long, pink: Long, mauve: Long, red: Long, maroon: Long,
    peach: Long, yellow: Long, green: Long, teal: Long, sky: Long, sapphire: Long,
    blue: Long, lavender: Long,
): List<PaletteAccentOption> = paletteAccents(
    "Rosewater" to rosewater, "Flamingo" to flamingo, "Pink" to pink, "Mauve" to mauve,
    "Red" to red, "Maroon" to maroon, "Peach" to peach, "Yellow" to yellow,
    "Green" to green, "Teal" to teal, "Sky" to sky, "Sapphire" to sapphire,
    "Blue" to blue, "Lavender" to lavender,
)

/**
 * Builds a fully specified palette preset from its explicit colours, applies the control
 * track colour and attaches the palette info.
 *
 * [light] selects the light variant of the OneConfig logomark.
 */
private fun paletteTheme(
    id: String,
    name: String,
    page: Color, sidebar: Color, chip: Color, modCard: Color, component: Color,
    popup: Color, border: Color, text: Color, textSecondary: Color, accentText: Color,
    shadow: Color, thumb: Color, favorite: Color, track: Color,
    light: Boolean, info: PaletteInfo,
): UITheme = UITheme(
    id, name, page, sidebar, chip, modCard, component, popup, border,
    text, textSecondary, accentText, shadow, thumb, favorite, true,
    RoundedCornerShape(Radii.LG),
    RoundedCornerShape(Radii.SM),
    RoundedCornerShape(Radii.MD),
    RoundedCornerShape(Radii.XS),
    RoundedCornerShape(Radii.SM),
    RoundedCornerShape(Radii.MD),
    CircleShape,
    UIBranding(if (light) "assets/oneconfig/brand/oneconfig-light.svg" else "assets/oneconfig/brand/oneconfig.svg"),
    polyfrostedDark.typography,
).withControlTrackColor(track).withPalette(info)

/**
 * Arguments are positional in paletteTheme order: page, sidebar, chip, modCard, component, popup,
 * border, text, textSecondary, accentText, shadow, thumb, favorite and track. With Compose's
 * Color(Long) the top byte is alpha, so the first four surfaces and the border are translucent
 * while the rest are opaque; light = true selects the light logomark path.
 */
val CatppuccinLatte: UITheme = paletteTheme(
    "catppuccin-latte", "Catppuccin Latte",
    Color(0xB0EFF1F5), Color(0xB2E6E9EF), Color(0x80CCD0DA),
    Color(0x80DCE0E8), Color(0xFFDCE0E8), Color(0xFFE6E9EF),
    Color(0x99BCC0CC), Color(0xFF4C4F69), Color(0xFF6C6F85),
    Color(0xFFEFF1F5), Color(0xFF000000), Color(0xFF4C4F69),
    Color(0xFFDF8E1D), Color(0xFFACB0BE), light = true,
    PaletteInfo(
        CATPPUCCIN_GROUP, "Latte", catppuccinAccents(
            0xFFDC8A78, 0xFFDD7878, 0xFFEA76CB,
            0xFF8839EF, 0xFFD20F39, 0xFFE64553,
            0xFFFE640B, 0xFFDF8E1D, 0xFF40A02B,
            0xFF179299, 0xFF04A5E5, 0xFF209FB5,
            0xFF1E66F5, 0xFF7287FD,
        ), CATPPUCCIN_DEFAULT_ACCENT
    ),
)

/**
 * A dark flavour: light = false gives UIBranding the plain oneconfig.svg path, and accentText and
 * shadow receive the same colour value.
 */
val CatppuccinFrappe: UITheme = paletteTheme(
    "catppuccin-frappe", "Catppuccin Frappé",
    Color(0xC4303446), Color(0xB3292C3C), Color(0xB2414559),
    Color(0x59414559), Color(0xFF414559), Color(0xFF292C3C),
    Color(0x8051576D), Color(0xFFC6D0F5), Color(0xFF838BA7),
    Color(0xFF232634), Color(0xFF232634), Color(0xFFC6D0F5),
    Color(0xFFE5C890), Color(0xFF626880), light = false,
    PaletteInfo(
        CATPPUCCIN_GROUP, "Frappé", catppuccinAccents(
            0xFFF2D5CF, 0xFFEEBEBE, 0xFFF4B8E4,
            0xFFCA9EE6, 0xFFE78284, 0xFFEA999C,
            0xFFEF9F76, 0xFFE5C890, 0xFFA6D189,
            0xFF81C8BE, 0xFF99D1DB, 0xFF85C1DC,
            0xFF8CAAEE, 0xFFBABBF1,
        ), CATPPUCCIN_DEFAULT_ACCENT
    ),
)

/**
 * The favorite colour here is the same value as this flavour's Yellow accent (0xFFEED49F), the
 * same pairing Latte, Frappé and Mocha use.
 */
val CatppuccinMacchiato: UITheme = paletteTheme(
    "catppuccin-macchiato", "Catppuccin Macchiato",
    Color(0xC424273A), Color(0xB31E2030), Color(0xB2363A4F),
    Color(0x59363A4F), Color(0xFF363A4F), Color(0xFF1E2030),
    Color(0x80494D64), Color(0xFFCAD3F5), Color(0xFF8087A2),
    Color(0xFF181926), Color(0xFF181926), Color(0xFFCAD3F5),
    Color(0xFFEED49F), Color(0xFF5B6078), light = false,
    PaletteInfo(
        CATPPUCCIN_GROUP, "Macchiato", catppuccinAccents(
            0xFFF4DBD6, 0xFFF0C6C6, 0xFFF5BDE6,
            0xFFC6A0F6, 0xFFED8796, 0xFFEE99A0,
            0xFFF5A97F, 0xFFEED49F, 0xFFA6DA95,
            0xFF8BD5CA, 0xFF91D7E3, 0xFF7DC4E4,
            0xFF8AADF4, 0xFFB7BDF8,
        ), CATPPUCCIN_DEFAULT_ACCENT
    ),
)

/**
 * As in Frappé and Macchiato, text and thumb share one value, and the accent bank follows the
 * fixed fourteen-name order.
 */
val CatppuccinMocha: UITheme = paletteTheme(
    "catppuccin-mocha", "Catppuccin Mocha",
    Color(0xC41E1E2E), Color(0xB3181825), Color(0xB2313244),
    Color(0x59313244), Color(0xFF313244), Color(0xFF181825),
    Color(0x8045475A), Color(0xFFCDD6F4), Color(0xFF7F849C),
    Color(0xFF11111B), Color(0xFF11111B), Color(0xFFCDD6F4),
    Color(0xFFF9E2AF), Color(0xFF585B70), light = false,
    PaletteInfo(
        CATPPUCCIN_GROUP, "Mocha", catppuccinAccents(
            0xFFF5E0DC, 0xFFF2CDCD, 0xFFF5C2E7,
            0xFFCBA6F7, 0xFFF38BA8, 0xFFEBA0AC,
            0xFFFAB387, 0xFFF9E2AF, 0xFFA6E3A1,
            0xFF94E2D5, 0xFF89DCEB, 0xFF74C7EC,
            0xFF89B4FA, 0xFFB4BEFE,
        ), CATPPUCCIN_DEFAULT_ACCENT
    ),
)

// Nord accent bank: the four frost colours followed by the five aurora colours.
private val NordAccents: List<PaletteAccentOption> = paletteAccents(
    "Frost Teal" to 0xFF8FBCBB, "Frost Cyan" to 0xFF88C0D0, "Frost Glacier" to 0xFF81A1C1,
    "Frost Blue" to 0xFF5E81AC, "Aurora Red" to 0xFFBF616A, "Aurora Orange" to 0xFFD08770,
    "Aurora Yellow" to 0xFFEBCB8B, "Aurora Green" to 0xFFA3BE8C, "Aurora Purple" to 0xFFB48EAD,
)

/**
 * Unlike the Catppuccin presets, textSecondary carries alpha 0x99 and is translucent; favorite
 * equals the Aurora Yellow accent value. If the last PaletteInfo argument is read as a zero-based
 * position, 1 picks Frost Cyan. Both Nord themes share the single NordAccents list.
 */
val NordDark: UITheme = paletteTheme(
    "nord", "Nord",
    Color(0xC42E3440), Color(0xB33B4252), Color(0xB2434C5E),
    Color(0x59434C5E), Color(0xFF434C5E), Color(0xFF3B4252),
    Color(0x804C566A), Color(0xFFECEFF4), Color(0x99D8DEE9),
    Color(0xFF2E3440), Color(0xFF000000), Color(0xFFECEFF4),
    Color(0xFFEBCB8B), Color(0xFF4C566A), light = false,
    PaletteInfo(NORD_GROUP, "Nord", NordAccents, 1)
)

/**
 * Light variant: light = true picks the light logomark, and the track colour uses alpha 0x66, so
 * it is translucent. Favorite matches Aurora Orange, and read as a zero-based position, 3 picks
 * Frost Blue.
 */
val NordLight: UITheme = paletteTheme(
    "nord-light", "Nord Light",
    Color(0xB0ECEFF4), Color(0xB2E5E9F0), Color(0x80D8DEE9),
    Color(0x80E5E9F0), Color(0xFFD8DEE9), Color(0xFFE5E9F0),
    Color(0x99D8DEE9), Color(0xFF2E3440), Color(0xFF4C566A),
    Color(0xFFECEFF4), Color(0xFF000000), Color(0xFF2E3440),
    Color(0xFFD08770), Color(0x664C566A), light = true,
    PaletteInfo(NORD_GROUP, "Nord Light", NordAccents, 3)
)
