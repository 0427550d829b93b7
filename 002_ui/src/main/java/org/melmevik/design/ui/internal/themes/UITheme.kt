package org.melmevik.design.ui.internal.themes

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import org.melmevik.design.ui.internal.themes.accentBrush as liveAccentBrush
import org.melmevik.design.ui.theme.PolyThemeData
import org.melmevik.design.ui.theme.ThemeStyle
import org.melmevik.design.ui.theme.UiStateColors
import org.melmevik.design.ui.theme.UiStatusPalette

/**
 * A built-in kit theme, or one derived from one (mod, palette and custom themes).
 *
 * [previewImage] is the theme's id: it names the preview picture and keys the theme's extras
 * (style, glass effects, icon overrides, track colour, semantic colours, light mode), which are
 * kept outside the data class like the palettes in ThemeExtras. A copy that keeps the id keeps
 * the extras; a derived id takes them over with [copyExtras]. The `with*` calls store an extra
 * under this theme's id and return this theme.
 */
data class UITheme(
    val previewImage: String,
    override val name: String,
    override val pageBackground: Color,
    override val sidebarBackground: Color,
    override val chipBackground: Color,
    override val modCardBackground: Color,
    override val componentBackground: Color,
    override val popupBackground: Color,
    override val borderColor: Color,
    override val textColor: Color,
    override val textColorSecondary: Color,
    override val accentTextColor: Color,
    override val shadowColor: Color,
    override val controlThumbColor: Color,
    override val favoriteColor: Color,
    override val shadowEnabled: Boolean,
    override val backgroundShape: Shape,
    override val sideBarNavigationEntryShape: Shape,
    override val modCardShape: Shape,
    override val checkBoxShape: Shape,
    override val buttonShape: Shape,
    override val popupShape: Shape,
    override val circleShape: Shape,
    val branding: UIBranding,
    override val typography: UITypography,
) : PolyThemeData() {

    /** The extras stored under this theme's id. */
    private val extras: Extras get() = store[previewImage] ?: Extras()

    override val fontFamily: FontFamily get() = typography.family
    override val logoPath: String get() = branding.logoPath
    override val style: ThemeStyle get() = extras.style

    /** Whether this theme draws the PolyGlass material (backdrop blur, rim light). */
    val isPolyGlass: Boolean get() = extras.polyGlass

    /** Whether surfaces react to the cursor (hover glow, glass pull). */
    val cursorEffects: Boolean get() = extras.cursorEffects

    /** Icon names this theme draws with other icons. */
    val iconOverrides: Map<String, String> get() = extras.iconOverrides

    val isMinecraftStyle: Boolean get() = style == ThemeStyle.Pixel

    /** Whether surfaces draw as liquid glass (the PolyGlass material), under the older name. */
    val liquidGlass: Boolean get() = isPolyGlass

    /** Whether the shell draws its accent glow under this theme: every theme but the pixel-styled ones. */
    val glowEnabled: Boolean get() = !isMinecraftStyle

    /** Whether the text is set in a pixel face. */
    val pixelFont: Boolean get() = typography.pixelText

    /** The light mode set for this theme, or null when it follows its text colour. */
    val explicitLightMode: Boolean? get() = extras.explicitLightMode

    override val isLight: Boolean get() = explicitLightMode ?: super.isLight

    override val controlTrackColor: Color get() = extras.controlTrackColor ?: super.controlTrackColor

    /** The live accent, as the kit's controls fill with it. */
    override val accentBrush: Brush get() = liveAccentBrush

    val statusPalette: UiStatusPalette? get() = extras.semantic?.status
    val stateColors: UiStateColors? get() = extras.semantic?.states
    val ringWidth: Dp? get() = extras.semantic?.ringWidth

    override val error: Color get() = extras.semantic?.error ?: super.error
    override val onError: Color get() = extras.semantic?.onError ?: super.onError
    override val warning: Color get() = extras.semantic?.warning ?: super.warning
    override val success: Color get() = extras.semantic?.success ?: super.success
    override val onSuccess: Color get() = extras.semantic?.onSuccess ?: super.onSuccess
    override val info: Color get() = extras.semantic?.info ?: super.info
    override val scrimColor: Color get() = extras.semantic?.scrim ?: super.scrimColor
    override val focusRingColor: Color get() = extras.semantic?.focusRing ?: super.focusRingColor

    /** The medium and large shape tiers set with [withShapes], if any. */
    val mediumShape: Shape? get() = extras.mediumShape
    val largeShape: Shape? get() = extras.largeShape

    fun withControlTrackColor(color: Color): UITheme = update { it.copy(controlTrackColor = color) }

    fun withShapes(md: Shape, lg: Shape): UITheme = update { it.copy(mediumShape = md, largeShape = lg) }

    /** Drops the glass material and the cursor effects. */
    fun withoutGlassEffects(): UITheme = update { it.copy(polyGlass = false, cursorEffects = false) }

    fun withSemanticColors(colors: UISemanticColors): UITheme = update { it.copy(semantic = colors) }

    fun withExplicitLightMode(light: Boolean): UITheme = update { it.copy(explicitLightMode = light) }

    /** Takes [sibling]'s light mode. */
    fun withLightModeOf(sibling: UITheme): UITheme = withExplicitLightMode(sibling.isLight)

    /** The same theme with every surface at full opacity (reduced transparency). */
    fun withOpaqueSurfaces(): UITheme = copy(
        pageBackground = pageBackground.copy(alpha = 1f),
        sidebarBackground = sidebarBackground.copy(alpha = 1f),
        chipBackground = chipBackground.copy(alpha = 1f),
        modCardBackground = modCardBackground.copy(alpha = 1f),
        componentBackground = componentBackground.copy(alpha = 1f),
        popupBackground = popupBackground.copy(alpha = 1f),
    )

    /** Registers this preset's own extras and returns it. */
    internal fun withPreset(style: ThemeStyle, polyGlass: Boolean, iconOverrides: Map<String, String> = emptyMap()): UITheme =
        update { it.copy(style = style, polyGlass = polyGlass, cursorEffects = polyGlass, iconOverrides = iconOverrides) }

    private fun update(change: (Extras) -> Extras): UITheme = apply {
        store[previewImage] = change(extras)
    }

    private data class Extras(
        val style: ThemeStyle = ThemeStyle.Flat,
        val polyGlass: Boolean = false,
        val cursorEffects: Boolean = false,
        val iconOverrides: Map<String, String> = emptyMap(),
        val controlTrackColor: Color? = null,
        val mediumShape: Shape? = null,
        val largeShape: Shape? = null,
        val semantic: UISemanticColors? = null,
        val explicitLightMode: Boolean? = null,
    )

    companion object {
        /** Extras by theme id; state, so a composition reading them sees later changes. */
        private val store = mutableStateMapOf<String, Extras>()

        /** Gives the theme [toId] the extras of [fromId] (or none, when [fromId] has none). */
        @JvmStatic
        fun copyExtras(fromId: String, toId: String) {
            val extras = store[fromId]
            if (extras == null) store.remove(toId) else store[toId] = extras
        }
    }
}
