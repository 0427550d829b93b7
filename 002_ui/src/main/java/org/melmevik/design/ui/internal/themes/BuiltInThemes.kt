package org.melmevik.design.ui.internal.themes

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import java.io.IOException
import org.melmevik.compose.backend.PolyFontSource
import org.melmevik.design.tokens.Scheme
import org.melmevik.design.tokens.Theme
import org.melmevik.design.tokens.Themes
import org.melmevik.design.ui.theme.ThemeStyle

/*
 * The kit's built-in themes: Polyfrosted (flat), PolyGlass (translucent glass) and Minecraft
 * (pixel), each dark and light. Their colours are the design tokens' themes of the same scheme
 * and style; the fonts are bundled under /assets/oneconfig/fonts.
 */

private const val FONTS = "/assets/oneconfig/fonts/"

/** A bundled font file; its key is "res:" plus the resource path, as the overlay font loader reads it. */
private fun bundledFont(file: String, weight: FontWeight): PolyFontSource {
    val path = FONTS + file
    return PolyFontSource(
        "res:$path",
        {
            UITheme::class.java.getResourceAsStream(path)?.use { it.readBytes() }
                ?: throw IOException("The bundled font $path is missing.")
        },
        weight,
        FontStyle.Normal,
        null,
    )
}

/** The sans family ("Poppins"). */
internal val PoppinsFamily: FontFamily = FontFamily(
    bundledFont("Poppins-Regular.ttf", FontWeight.Normal),
    bundledFont("Poppins-Bold.ttf", FontWeight.Bold),
)

/** The monospaced family ("JetBrains Mono"). */
internal val MonoFamily: FontFamily = FontFamily(
    bundledFont("JetBrainsMono-Regular.ttf", FontWeight.Normal),
    bundledFont("JetBrainsMono-Bold.ttf", FontWeight.Bold),
)

/** The pixel family ("Minecraft"). */
internal val MinecraftFamily: FontFamily = FontFamily(bundledFont("Minecraft.ttf", FontWeight.Normal))

/** The Minecraft themes' typography: the pixel face, set as pixel text. */
val minecraftTypography: UITypography = UITypography(MinecraftFamily, null, true)

private val poppinsTypography = UITypography(PoppinsFamily)

/** A theme whose colours are the token theme [tokens]'. */
private fun preset(id: String, name: String, tokens: Theme, style: ThemeStyle, typography: UITypography): UITheme {
    val square = tokens.radiusScale <= 0f
    fun rounded(radius: Dp): Shape = if (square) RectangleShape else RoundedCornerShape(radius * tokens.radiusScale)
    val light = tokens.scheme == Scheme.Light
    return UITheme(
        id, name,
        pageBackground = Color(tokens.bgPage),
        sidebarBackground = Color(tokens.bgChrome),
        chipBackground = Color(tokens.bgControl),
        modCardBackground = Color(tokens.bgSurface),
        componentBackground = Color(tokens.bgControl),
        popupBackground = Color(tokens.bgOverlay),
        borderColor = Color(tokens.borderSubtle),
        textColor = Color(tokens.textPrimary),
        textColorSecondary = Color(tokens.textSecondary),
        accentTextColor = Color(tokens.accentOnSolid),
        shadowColor = Color(tokens.shadowColor),
        controlThumbColor = Color.White,
        favoriteColor = Color(tokens.statusWarningSolid),
        shadowEnabled = tokens.shadowsEnabled,
        backgroundShape = rounded(Radii.LG),
        sideBarNavigationEntryShape = rounded(Radii.SM),
        modCardShape = rounded(Radii.MD),
        checkBoxShape = rounded(Radii.XS),
        buttonShape = rounded(Radii.SM),
        popupShape = rounded(Radii.MD),
        circleShape = if (square) RectangleShape else CircleShape,
        branding = UIBranding(if (light) "assets/oneconfig/brand/oneconfig-light.svg" else "assets/oneconfig/brand/oneconfig.svg"),
        typography = typography,
    ).withPreset(style, polyGlass = style == ThemeStyle.Glass)
}

val polyfrostedDark: UITheme = preset("polyfrosted-dark", "Polyfrosted Dark", Themes.DARK, ThemeStyle.Flat, poppinsTypography)
val polyfrostedLight: UITheme = preset("polyfrosted-light", "Polyfrosted Light", Themes.LIGHT, ThemeStyle.Flat, poppinsTypography)
val polyGlassDark: UITheme = preset("polyglass-dark", "PolyGlass Dark", Themes.DARK_GLASS, ThemeStyle.Glass, poppinsTypography)
val polyGlassLight: UITheme = preset("polyglass-light", "PolyGlass Light", Themes.LIGHT_GLASS, ThemeStyle.Glass, poppinsTypography)
val minecraftDark: UITheme = preset("minecraft-dark", "Minecraft Dark", Themes.DARK_PIXEL, ThemeStyle.Pixel, minecraftTypography)
val minecraftLight: UITheme = preset("minecraft-light", "Minecraft Light", Themes.LIGHT_PIXEL, ThemeStyle.Pixel, minecraftTypography)
