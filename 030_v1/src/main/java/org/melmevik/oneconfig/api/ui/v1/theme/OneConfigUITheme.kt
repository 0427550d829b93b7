/*
 * Defines an abstract theme in which subclasses supply the raw colors, shapes, font and logo path,
 * and the open getters derive everything else from them. Most derived values hinge on isLight,
 * which feeds pageSurface, which in turn anchors the status colors and mutedText. Overriding
 * textColor or isLight therefore shifts that whole chain. Every getter recomputes on each read;
 * nothing is cached.
 */
package org.melmevik.oneconfig.api.ui.v1.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontFamily
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.InternalOneConfigUiApi

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.theme.PolyThemeData. This will be removed in a later release.",
    replaceWith = ReplaceWith("PolyThemeData", "org.melmevik.design.ui.theme.PolyThemeData"),
)
@ExperimentalOneConfigUiApi
abstract class OneConfigUITheme @InternalOneConfigUiApi constructor() {
    abstract val name: String

    // colors
    abstract val pageBackground: Color
    abstract val sidebarBackground: Color
    abstract val chipBackground: Color
    abstract val modCardBackground: Color
    abstract val componentBackground: Color
    abstract val popupBackground: Color
    abstract val borderColor: Color
    abstract val textColor: Color
    abstract val textColorSecondary: Color
    abstract val accentTextColor: Color
    abstract val shadowColor: Color
    abstract val controlThumbColor: Color
    abstract val favoriteColor: Color
    abstract val shadowEnabled: Boolean

    abstract val backgroundShape: Shape
    abstract val sideBarNavigationEntryShape: Shape
    abstract val modCardShape: Shape
    abstract val checkBoxShape: Shape
    abstract val buttonShape: Shape
    abstract val popupShape: Shape
    abstract val circleShape: Shape

    abstract val fontFamily: FontFamily

    abstract val logoPath: String

    // overridable members with defaults
    open val style: ThemeStyle get() = ThemeStyle.Flat
    /**
     * Dark text implies a light theme: black text has luminance 0, so isLight is true, while white
     * text has luminance 1, so it is false.
     */
    open val isLight: Boolean get() = textColor.luminance() < 0.5f
    open val translucentSelection: Boolean get() = false

    /**
     * Composites the possibly translucent page background over white or black so the contrast
     * checks below measure against an opaque surface; it is not open, but it follows any override
     * of isLight.
     */
    val pageSurface: Color
        get() = pageBackground.compositeOver(if (isLight) Color.White else Color.Black)

    /**
     * Each status color starts from a fixed hue and goes through legibleOn with its default 4.5
     * minimum against pageSurface.
     */
    open val error: Color get() = Color(0xFFE35B5B).legibleOn(pageSurface)
    open val warning: Color get() = Color(0xFFFFAB1D).legibleOn(pageSurface)
    open val success: Color get() = Color(0xFF3CAF77).legibleOn(pageSurface)
    open val info: Color get() = Color(0xFF5B9BE3).legibleOn(pageSurface)

    /** Readable on [error]. */
    open val onError: Color get() = readableOn(error)

    /** Readable on a [success] fill. */
    open val onSuccess: Color get() = readableOn(success)

    /** Subdued text that still clears 4.5:1 on [pageSurface]. */
    open val mutedText: Color
        get() = if (textColorSecondary.contrastAgainst(pageSurface) >= 4.5f) textColorSecondary else textColor

    /**
     * Light themes get a lighter scrim (35% black) than dark ones (50%); the hover and pressed
     * overlay alphas below follow the same light/dark split.
     */
    open val scrimColor: Color get() = Color.Black.copy(alpha = if (isLight) 0.35f else 0.5f)
    open val focusRingColor: Color get() = textColor
    open val disabledAlpha: Float get() = 0.5f
    open val hoverOverlayAlpha: Float get() = if (isLight) 0.06f else 0.08f
    open val pressedOverlayAlpha: Float get() = if (isLight) 0.12f else 0.14f
    open val controlTrackColor: Color get() = Color(0xFF74777F)
    open val accentBrush: Brush get() = SolidColor(accentTextColor)

    /** Text laid over media; fixed white regardless of theme. */
    open val onMedia: Color get() = Color.White
    open val onMediaShadow: Color get() = Color.Black.copy(alpha = 0.6f)

    open val checkerLight: Color get() = if (isLight) Color(0xFFFFFFFF) else Color(0xFF9A9A9A)
    open val checkerDark: Color get() = if (isLight) Color(0xFFD0D0D0) else Color(0xFF6A6A6A)

    /**
     * Passes five of the theme's shapes through and fills the remaining slot with a
     * square-cornered shape for Pixel style, otherwise a 50 percent corner radius, which draws as
     * a pill.
     */
    open val shapes: OneConfigShapes
        get() = OneConfigShapes(checkBoxShape, buttonShape, modCardShape, sideBarNavigationEntryShape, if (style == ThemeStyle.Pixel) RectangleShape else RoundedCornerShape(50), circleShape)

    open val typography: OneConfigTypography get() = OneConfigTypography(fontFamily)
    open val spacing: OneConfigSpacing get() = OneConfigSpacing.Default

    /**
     * Picks whichever of white or black has the higher contrast on the fill; a tie goes to white.
     */
    private fun readableOn(fill: Color): Color {
        val white = Color.White.contrastAgainst(fill)
        val black = Color.Black.contrastAgainst(fill)
        return if (white >= black) Color.White else Color.Black
    }
}
