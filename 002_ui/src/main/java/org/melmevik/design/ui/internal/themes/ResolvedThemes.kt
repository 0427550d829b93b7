/*
 * Converts a ResolvedTheme (named color tokens, style, scheme, contrast, translucency, radius
 * scale and ring width) into the two theme models used by widgets. polyThemeData starts from a
 * preset picked by style and scheme. It overrides that preset's colors, shapes, semantic colors
 * and palette, and tags the result with an id derived from a hash of the theme's contents. uiTheme
 * builds a UiTheme straight from the same color tokens, and takes its shadow layers and shadow
 * switch from the token theme that matches the scheme, style and contrast. Both outputs share the
 * status and state helpers, so those colors agree between them. The object holds no mutable state
 * of its own, so the two builders can be called in any order.
 */
package org.melmevik.design.ui.internal.themes

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.security.MessageDigest
import org.melmevik.design.tokens.Contrast
import org.melmevik.design.tokens.Scheme
import org.melmevik.design.tokens.ShadowLayer
import org.melmevik.design.tokens.Style
import org.melmevik.design.tokens.Themes
import org.melmevik.design.ui.internal.fonts.FontTheming
import org.melmevik.design.ui.theme.LoadedFonts
import org.melmevik.design.ui.theme.PolyThemeData
import org.melmevik.design.ui.theme.ResolvedTheme
import org.melmevik.design.ui.theme.ThemeStyle
import org.melmevik.design.ui.theme.UiAccent
import org.melmevik.design.ui.theme.UiBackgrounds
import org.melmevik.design.ui.theme.UiBorders
import org.melmevik.design.ui.theme.UiContrast
import org.melmevik.design.ui.theme.UiShadowLayer
import org.melmevik.design.ui.theme.UiShadows
import org.melmevik.design.ui.theme.UiStateColors
import org.melmevik.design.ui.theme.UiStatusColors
import org.melmevik.design.ui.theme.UiStatusPalette
import org.melmevik.design.ui.theme.UiTextColors
import org.melmevik.design.ui.theme.UiTheme

/**
 * Adapts a [ResolvedTheme] into the two shapes the widget layer consumes:
 * [PolyThemeData] and [UiTheme].
 *
 * Radii are the theme's radius scale applied to the standard steps. The circle
 * shape comes from the base palette while the radius scale is positive and
 * becomes a square corner at scale 0.
 */
internal object ResolvedThemes {

    /**
     * Number of leading SHA-256 bytes kept in the fingerprint; 8 bytes of the 32 become 16 hex
     * characters.
     */
    private const val FINGERPRINT_BYTES = 8

    /**
     * Picks the preset used as the starting point, so it decides every property that polyThemeData
     * does not override. The when has no else branch, so any new ThemeStyle value must be mapped
     * here.
     */
    private fun baseOf(theme: ResolvedTheme): UITheme {
        val light = theme.scheme == Scheme.Light
        return when (theme.style) {
            ThemeStyle.Flat -> if (light) polyfrostedLight else polyfrostedDark
            ThemeStyle.Glass -> if (light) polyGlassLight else polyGlassDark
            ThemeStyle.Pixel -> if (light) minecraftLight else minecraftDark
        }
    }

    /**
     * Builds the preset-shaped model: it copies the base preset with token colors and scaled
     * radii, then applies extra shapes, glass handling, semantic colors, a palette, the control
     * track color and the light-mode flag.
     */
    fun polyThemeData(theme: ResolvedTheme): PolyThemeData {
        val base = baseOf(theme)
        // The id keeps the readable group and appends a fingerprint of the
        // theme's contents, so any change to the theme yields a new id.
        val group = "custom-theme-${theme.id}"
        // For example, theme id "ocean" gives "custom-theme-ocean#" followed by 16 hex digits. The
        // hash is deterministic, so unchanged contents always give the same id.
        val id = "$group#${theme.fingerprint()}"
        // Every radius below is a fixed step multiplied by this scale. For example, r = 1.5 turns
        // the 4.dp and 8.dp tiers into 6.dp and 12.dp, and r = 0 makes every corner square.
        val r = theme.radiusScale
        // The circle shape is not scaled. Any r above 0 keeps the base circle as it is, while r of
        // 0 or below swaps it for a square, so nothing stays round once the radii collapse.
        val shaped = base.copy(
            previewImage = id,
            name = theme.name,
            pageBackground = theme.color("bg.page").polyThemeDataColor(),
            sidebarBackground = theme.color("bg.chrome").polyThemeDataColor(),
            chipBackground = theme.color("bg.control").polyThemeDataColor(),
            modCardBackground = theme.color("bg.surface").polyThemeDataColor(),
            componentBackground = theme.color("bg.control").polyThemeDataColor(),
            popupBackground = theme.color("bg.overlay").polyThemeDataColor(),
            borderColor = theme.color("border.subtle").polyThemeDataColor(),
            textColor = theme.color("text.primary").polyThemeDataColor(),
            textColorSecondary = theme.color("text.secondary").polyThemeDataColor(),
            accentTextColor = theme.color("accent.on-solid").polyThemeDataColor(),
            shadowColor = theme.color("shadow.color").polyThemeDataColor(),
            // Standard radius steps scaled by the theme's radius scale.
            backgroundShape = r.polyThemeDataRounded(Radii.LG),
            sideBarNavigationEntryShape = r.polyThemeDataRounded(Radii.SM),
            modCardShape = r.polyThemeDataRounded(Radii.MD),
            checkBoxShape = r.polyThemeDataRounded(Radii.XS),
            buttonShape = r.polyThemeDataRounded(Radii.SM),
            popupShape = r.polyThemeDataRounded(Radii.MD),
            circleShape = if (r > 0f) base.circleShape else RoundedCornerShape(0.dp),
        )
        // Carry the base preset's extras over to the new id.
        UITheme.copyExtras(base.previewImage, id)

        // Further shape tiers, scaled the same way.
        shaped.withShapes(
            md = r.polyThemeDataRounded(4.dp),
            lg = r.polyThemeDataRounded(8.dp),
        )

        // A glass theme that isn't translucent drops the glass effects.
        if (theme.style == ThemeStyle.Glass && !theme.translucent) {
            // Only the Glass style reaches this step; Flat and Pixel themes skip it whatever their
            // translucent flag says.
            shaped.withoutGlassEffects()
        }

        // The status palette and state colors come from the same helpers uiTheme uses, so both
        // models show identical status and hover colors. The ring width is a plain number
        // converted to dp.
        shaped.withSemanticColors(
            UISemanticColors(
                error = theme.color("status.danger.solid").polyThemeDataColor(),
                onError = theme.color("status.danger.on-solid").polyThemeDataColor(),
                warning = theme.color("status.warning.solid").polyThemeDataColor(),
                success = theme.color("status.success.solid").polyThemeDataColor(),
                onSuccess = theme.color("status.success.on-solid").polyThemeDataColor(),
                info = theme.color("status.info.solid").polyThemeDataColor(),
                scrim = theme.color("scrim").polyThemeDataColor(),
                focusRing = theme.color("accent.ring").polyThemeDataColor(),
                status = theme.statusPalette(),
                states = theme.stateColors(),
                ringWidth = theme.ringWidth.dp,
            ),
        )
        // A palette with a single accent option, labelled with the theme name.
        shaped.withPalette(
            PaletteInfo(
                group = group,
                label = theme.name,
                accents = listOf(
                    PaletteAccentOption(
                        name = theme.name,
                        color = theme.color("accent.solid").polyThemeDataColor(),
                    ),
                ),
                defaultAccent = 0,
            ),
        )

        // The page color's alpha is forced to 1 before blending, so a translucent page cannot make
        // the track translucent. For example, with a page alpha of 0.5 the blend would otherwise
        // give a track alpha of 0.75. The explicit light-mode flag is true only for Scheme.Light.
        return shaped
            // The control track is the text color blended halfway into the opaque page background.
            .withControlTrackColor(
                lerp(
                    theme.color("text.primary").polyThemeDataColor(),
                    theme.color("bg.page").polyThemeDataColor().copy(alpha = 1f),
                    0.5f,
                ),
            )
            .withExplicitLightMode(theme.scheme == Scheme.Light)
    }

    /** Status palettes built from the theme's status tokens. */
    private fun ResolvedTheme.statusPalette() = UiStatusPalette(
        danger = statusPaletteStatus("danger"),
        success = statusPaletteStatus("success"),
        warning = statusPaletteStatus("warning"),
        info = statusPaletteStatus("info"),
    )

    /**
     * Reads the four interaction-state tokens as ARGB colors. Both builders reuse these helpers.
     */
    private fun ResolvedTheme.stateColors() = UiStateColors(
        hover = stateColorsColor("state.hover"),
        pressed = stateColorsColor("state.pressed"),
        fillHover = stateColorsColor("state.fill-hover"),
        fillPressed = stateColorsColor("state.fill-pressed"),
    )

    /**
     * Builds the UiTheme directly from tokens without a base preset. When no fonts are passed, the
     * font family falls back to a preset's font.
     */
    fun uiTheme(
        theme: ResolvedTheme,
        fonts: LoadedFonts = LoadedFonts.None,
    ): UiTheme {
        // Shadow capabilities come from the token theme for the same scheme, style and contrast.
        val tokens = Themes.of(
            scheme = theme.scheme,
            style = when (theme.style) {
                // ThemeStyle maps one-to-one onto the token Style, and highContrast chooses
                // Contrast.High. So the shadow settings always follow the same look as the colors.
                ThemeStyle.Flat -> Style.Flat
                ThemeStyle.Glass -> Style.Glass
                ThemeStyle.Pixel -> Style.Pixel
            },
            contrast = if (theme.highContrast) Contrast.High else Contrast.Normal,
        )
        // The font comes from FontTheming first. If that yields null, Pixel uses minecraftDark's
        // family and every other style uses polyfrostedDark's, whatever the scheme.
        return UiTheme(
            name = theme.name,
            isLight = theme.scheme == Scheme.Light,
            style = theme.style,
            contrast = if (theme.highContrast) UiContrast.High else UiContrast.Normal,
            translucent = theme.translucent,
            backgrounds = UiBackgrounds(
                well = theme.color("bg.well").uiThemeColor(),
                page = theme.color("bg.page").uiThemeColor(),
                chrome = theme.color("bg.chrome").uiThemeColor(),
                surface = theme.color("bg.surface").uiThemeColor(),
                control = theme.color("bg.control").uiThemeColor(),
                overlay = theme.color("bg.overlay").uiThemeColor(),
            ),
            text = UiTextColors(
                primary = theme.color("text.primary").uiThemeColor(),
                secondary = theme.color("text.secondary").uiThemeColor(),
                link = theme.color("text.link").uiThemeColor(),
                disabled = theme.color("text.disabled").uiThemeColor(),
            ),
            borders = UiBorders(
                subtle = theme.color("border.subtle").uiThemeColor(),
                control = theme.color("border.control").uiThemeColor(),
                selected = theme.color("border.selected").uiThemeColor(),
            ),
            accent = UiAccent(
                solid = theme.color("accent.solid").uiThemeColor(),
                onSolid = theme.color("accent.on-solid").uiThemeColor(),
                ring = theme.color("accent.ring").uiThemeColor(),
            ),
            // Status and interaction state colors both come from the theme's tokens.
            status = theme.statusPalette(),
            states = theme.stateColors(),
            scrim = theme.color("scrim").uiThemeColor(),
            shadows = UiShadows(
                enabled = tokens.shadowsEnabled,
                color = theme.color("shadow.color").uiThemeColor(),
                raised = tokens.shadowRaised.map(::shadowLayer),
                dropdown = tokens.shadowDropdown.map(::shadowLayer),
                dialog = tokens.shadowDialog.map(::shadowLayer),
            ),
            ringWidth = theme.ringWidth.dp,
            radiusScale = theme.radiusScale,
            fontFamily = FontTheming.textFamily(fonts, theme.style)
                ?: if (theme.style == ThemeStyle.Pixel) minecraftDark.fontFamily else polyfrostedDark.fontFamily,
        )
    }

    /**
     * Short hex digest over the theme's id, name, style flags, radius scale and
     * colors (sorted by token), so any change to them produces a new id.
     */
    private fun ResolvedTheme.fingerprint(): String {
        // Collects every input that affects the id into one string, which is then hashed.
        val sb = StringBuilder()
        // Prefixing each value with its length keeps field boundaries unambiguous: id "ab" with
        // name "c" gives "2:ab1:c", while "a" with "bc" gives "1:a2:bc".
        fun field(value: String) {
            sb.append(value.length).append(':').append(value)
        }
        field(id)
        field(name)
        // The style flags and radius scale are joined with '|' so that neighbouring values cannot
        // run together.
        sb.append(style).append('|').append(scheme).append('|')
            .append(highContrast).append('|').append(translucent).append('|')
            .append(radiusScale)
        // Sorting by token makes the string independent of the map's iteration order, so equal
        // color sets always hash the same.
        for ((token, argb) in colors.entries.sortedBy { it.key }) {
            sb.append('|').append(token).append('=').append(argb)
        }
        // The string is encoded as UTF-8 before hashing, so the digest does not depend on the
        // platform's default charset.
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(sb.toString().toByteArray(Charsets.UTF_8))
        // Masking with 0xFF turns negative bytes into 0 to 255, so each byte prints as exactly two
        // digits: byte -1 becomes 255, which prints as "ff".
        return digest.take(FINGERPRINT_BYTES).joinToString("") { "%02x".format(it.toInt() and 0xFF) }
    }

    /**
     * Converts one token shadow layer, turning its numeric offsets, blur and spread into dp and
     * its packed color into a Compose Color.
     */
    private fun shadowLayer(layer: ShadowLayer) = UiShadowLayer(
        offsetX = layer.offsetX.dp,
        offsetY = layer.offsetY.dp,
        blur = layer.blur.dp,
        spread = layer.spread.dp,
        color = layer.color.uiThemeColor(),
    )

    /**
     * Reads the five tokens of one status. For example, "danger" reads status.danger.solid,
     * on-solid, text, subtle and border.
     */
    private fun ResolvedTheme.statusPaletteStatus(name: String) = UiStatusColors(
        solid = statusPaletteColor("status.$name.solid"),
        onSolid = statusPaletteColor("status.$name.on-solid"),
        text = statusPaletteColor("status.$name.text"),
        subtle = statusPaletteColor("status.$name.subtle"),
        border = statusPaletteColor("status.$name.border"),
    )

    /**
     * Color(Int) reads the value as packed ARGB with alpha in the top byte. The helpers here
     * differ only in name and do the same conversion.
     */
    private fun ResolvedTheme.statusPaletteColor(token: String): Color = Color(color(token))
    private fun ResolvedTheme.stateColorsColor(token: String): Color = Color(color(token))
    private fun Int.polyThemeDataColor(): Color = Color(this)
    private fun Int.uiThemeColor(): Color = Color(this)
    /**
     * Scales the radius linearly by the receiver, so 8.dp at a scale of 0.5 gives 4.dp on all four
     * corners.
     */
    private fun Float.polyThemeDataRounded(radius: Dp): RoundedCornerShape = RoundedCornerShape(radius * this)
}
