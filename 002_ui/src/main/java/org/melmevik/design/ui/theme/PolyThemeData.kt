/*
 * Defines the theme contract: subclasses supply raw colors, shapes, a font and a logo path, and
 * the class derives the remaining values from them. isLight is inferred from text luminance. That
 * flag picks the opaque page surface used for contrast checks, the scrim and overlay alphas, and
 * the checker colors. Every derived value is a getter, so it is recomputed on each read from
 * whatever the abstract members currently return.
 */
package org.melmevik.design.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontFamily
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.InternalDesignUiApi

@ExperimentalDesignUiApi
public abstract class PolyThemeData @InternalDesignUiApi constructor() {

    /**
     * The rendering style of the theme. Defaults to flat; pixel gives square badge corners.
     */
    public open val style: ThemeStyle get() = ThemeStyle.Flat

    /**
     * Abstract inputs a concrete theme must supply; the open getters below are computed from
     * these.
     */
    public abstract val name: String
    public abstract val pageBackground: Color
    public abstract val sidebarBackground: Color
    public abstract val chipBackground: Color
    public abstract val modCardBackground: Color
    public abstract val componentBackground: Color
    public abstract val popupBackground: Color
    public abstract val borderColor: Color
    public abstract val textColor: Color
    public abstract val textColorSecondary: Color
    public abstract val accentTextColor: Color
    public abstract val shadowColor: Color
    public abstract val controlThumbColor: Color
    public abstract val favoriteColor: Color
    public abstract val shadowEnabled: Boolean
    public abstract val backgroundShape: Shape
    public abstract val sideBarNavigationEntryShape: Shape
    public abstract val modCardShape: Shape
    public abstract val checkBoxShape: Shape
    public abstract val buttonShape: Shape
    public abstract val popupShape: Shape
    public abstract val circleShape: Shape
    public abstract val fontFamily: FontFamily
    public abstract val logoPath: String

    /**
     * Dark text means a light theme, so text with a luminance of 0.05 gives true and text at 0.9
     * gives false.
     */
    public open val isLight: Boolean get() = textColor.luminance() < 0.5f

    /**
     * Whether selections are drawn translucent. Defaults to false.
     */
    public open val translucentSelection: Boolean get() = false

    // ── Semantic colors, kept legible against the page surface ──────────
    public val pageSurface: Color get() = pageBackground.compositeOver(if (isLight) Color.White else Color.Black)
    /**
     * The fixed base colors are passed through legibleOn against pageSurface, so a theme's
     * pageBackground can change the status colors it ends up with.
     */
    public open val error: Color get() = Color(0xFFE35B5B).legibleOn(pageSurface)
    public open val warning: Color get() = Color(0xFFFFAB1D).legibleOn(pageSurface)
    public open val success: Color get() = Color(0xFF3CAF77).legibleOn(pageSurface)
    public open val info: Color get() = Color(0xFF5B9BE3).legibleOn(pageSurface)
    /**
     * readableOn picks black or white for text drawn on the error fill, so overriding error also
     * changes this value.
     */
    public open val onError: Color get() = readableOn(error)
    public open val onSuccess: Color get() = readableOn(success)
    /**
     * Uses the secondary text color only when its contrast against the page surface is at least
     * 4.5; otherwise it falls back to the primary text color.
     */
    public open val mutedText: Color get() = if (textColorSecondary.contrastAgainst(pageSurface) >= 4.5f) textColorSecondary else textColor
    /**
     * Light themes get a lighter scrim (alpha 0.35) than dark themes (alpha 0.5).
     */
    public open val scrimColor: Color get() = Color.Black.copy(alpha = if (isLight) 0.35f else 0.5f)
    public open val focusRingColor: Color get() = textColor
    public open val disabledAlpha: Float get() = 0.5f
    /**
     * Light themes use slightly weaker overlays than dark ones: 0.06 against 0.08 for hover, and
     * 0.12 against 0.14 for pressed.
     */
    public open val hoverOverlayAlpha: Float get() = if (isLight) 0.06f else 0.08f
    public open val pressedOverlayAlpha: Float get() = if (isLight) 0.12f else 0.14f

    /** 'Track off' fill for on/off controls (switch, slider). */
    public open val controlTrackColor: Color get() = Color(0xFF74777F)
    /**
     * A solid brush of the accent color, so it follows any override of accentTextColor.
     */
    public open val accentBrush: Brush get() = SolidColor(accentTextColor)

    /** White-on-media content (over images/gradients); companion shadow keeps glyphs legible in light mode. */
    public open val onMedia: Color get() = Color.White
        public open val onMediaShadow: Color get() = Color.Black.copy(alpha = 0.6f)

        // transparency-checker cell colors
        public open val checkerLight: Color get() = if (isLight) Color(0xFFFFFFFF) else Color(0xFF9A9A9A)
        public open val checkerDark: Color get() = if (isLight) Color(0xFFD0D0D0) else Color(0xFF6A6A6A)

        /**
         * The fifth shape has no abstract input: pixel style makes it square, and any other style
         * uses RoundedCornerShape(50), which rounds each corner by half the size.
         */
        public open val shapes: PolyShapes get() = PolyShapes(
            checkBoxShape, buttonShape, modCardShape,
            sideBarNavigationEntryShape,
            if (style == ThemeStyle.Pixel) RectangleShape else RoundedCornerShape(50),
            circleShape
        )
        public open val typography: PolyTypography get() = PolyTypography(fontFamily)
        public open val spacing: PolySpacing get() = PolySpacing.Default
        /**
         * Returns whichever of white or black contrasts more with the fill; on an exact tie the >=
         * picks white.
         */
        private fun readableOn(fill: Color): Color = if (Color.White.contrastAgainst(fill) >= Color.Black.contrastAgainst(fill)) Color.White else Color.Black
    }
