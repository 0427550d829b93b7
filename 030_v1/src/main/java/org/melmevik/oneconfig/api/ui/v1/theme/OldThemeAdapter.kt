/*
 * Presents an old OneConfigUITheme as a kit PolyThemeData, so kit components can draw with a theme
 * defined through the older API. Every override is a getter that forwards to the wrapped old theme
 * when read. The adapter keeps no state beyond that reference and reflects the old theme's current
 * values. Tokens whose types are shared, such as Color, Shape, Brush, FontFamily, Float and
 * Boolean, pass through unchanged. Style and the shapes, typography and spacing groups are mapped
 * with toKit. Wrapping a KitThemeAdapter here adds a second delegation layer rather than returning
 * the original kit theme.
 */
package org.melmevik.oneconfig.api.ui.v1.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontFamily
import org.melmevik.design.ui.theme.PolyShapes
import org.melmevik.design.ui.theme.PolySpacing
import org.melmevik.design.ui.theme.PolyThemeData
import org.melmevik.design.ui.theme.PolyTypography
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit

/**
 * Surfaces an old [OneConfigUITheme] as a kit [org.melmevik.design.ui.theme.PolyThemeData]. Delegates every token to
 * [old], adapting the theme-owned presets it still uses. The inverse of [KitThemeAdapter].
 */
@OptIn(ExperimentalOneConfigUiApi::class)
internal class OldThemeAdapter(val old: OneConfigUITheme) : PolyThemeData() {
    /**
     * The name is forwarded as is, so the kit side reports the same theme name as the old theme it
     * wraps.
     */
    override val name: String get() = old.name
    override val pageBackground: Color get() = old.pageBackground
    override val sidebarBackground: Color get() = old.sidebarBackground
    override val chipBackground: Color get() = old.chipBackground
    override val modCardBackground: Color get() = old.modCardBackground
    override val componentBackground: Color get() = old.componentBackground
    override val popupBackground: Color get() = old.popupBackground
    override val borderColor: Color get() = old.borderColor
    override val textColor: Color get() = old.textColor
    override val textColorSecondary: Color get() = old.textColorSecondary
    override val accentTextColor: Color get() = old.accentTextColor
    override val shadowColor: Color get() = old.shadowColor
    override val controlThumbColor: Color get() = old.controlThumbColor
    override val favoriteColor: Color get() = old.favoriteColor
    override val shadowEnabled: Boolean get() = old.shadowEnabled
    override val backgroundShape: Shape get() = old.backgroundShape
    override val sideBarNavigationEntryShape: Shape get() = old.sideBarNavigationEntryShape
    override val modCardShape: Shape get() = old.modCardShape
    override val checkBoxShape: Shape get() = old.checkBoxShape
    override val buttonShape: Shape get() = old.buttonShape
    override val popupShape: Shape get() = old.popupShape
    override val circleShape: Shape get() = old.circleShape
    override val fontFamily: FontFamily get() = old.fontFamily
    override val logoPath: String get() = old.logoPath
    /**
     * The kit ThemeStyle is written fully qualified because this package has its own ThemeStyle,
     * which would otherwise be the one resolved; the old value is mapped through toKit on each
     * read.
     */
    override val style: org.melmevik.design.ui.theme.ThemeStyle get() = old.style.toKit()
    override val isLight: Boolean get() = old.isLight
    override val translucentSelection: Boolean get() = old.translucentSelection
    override val error: Color get() = old.error
    override val warning: Color get() = old.warning
    override val success: Color get() = old.success
    override val info: Color get() = old.info
    override val onError: Color get() = old.onError
    override val onSuccess: Color get() = old.onSuccess
    override val mutedText: Color get() = old.mutedText
    override val scrimColor: Color get() = old.scrimColor
    override val focusRingColor: Color get() = old.focusRingColor
    /**
     * Alpha values are passed through without clamping, so whatever range the old theme uses
     * reaches the kit components unchanged.
     */
    override val disabledAlpha: Float get() = old.disabledAlpha
    override val hoverOverlayAlpha: Float get() = old.hoverOverlayAlpha
    override val pressedOverlayAlpha: Float get() = old.pressedOverlayAlpha
    override val controlTrackColor: Color get() = old.controlTrackColor
    override val accentBrush: Brush get() = old.accentBrush
    override val onMedia: Color get() = old.onMedia
    override val onMediaShadow: Color get() = old.onMediaShadow
    override val checkerLight: Color get() = old.checkerLight
    override val checkerDark: Color get() = old.checkerDark
    /**
     * These groups need toKit because the kit expects PolyShapes, PolyTypography and PolySpacing;
     * the result is not kept, so each read converts again.
     */
    override val shapes: PolyShapes get() = old.shapes.toKit()
    override val typography: PolyTypography get() = old.typography.toKit()
    override val spacing: PolySpacing get() = old.spacing.toKit()
}
