/*
 * Presents a kit PolyThemeData through the older OneConfigUITheme API, so code written against the
 * old type can render with a kit theme. Each override is a getter that reads the matching token
 * from the wrapped kit theme at the moment it is asked for. Nothing is copied at construction, so
 * a kit theme whose values change is seen live. Most tokens pass straight through because both
 * sides share the Compose Color, Shape, Brush and FontFamily types and plain primitives. Only
 * style, shapes, typography and spacing cross a type boundary and go through the toOld
 * conversions. OldThemeAdapter performs the opposite wrap.
 */
package org.melmevik.oneconfig.api.ui.v1.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontFamily
import org.melmevik.design.ui.theme.PolyThemeData
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld

/**
 * Bridges a kit [PolyThemeData] into old [OneConfigUITheme]. Delegates every token to [kit], adapting the theme-owned
 * types it still uses.
 */
@OptIn(ExperimentalOneConfigUiApi::class)
internal class KitThemeAdapter(val kit: PolyThemeData) : OneConfigUITheme() {
    override val name: String get() = kit.name
    /**
     * Colour tokens like this one need no conversion, since both theme types use Compose Color;
     * the value returned is whatever the kit holds at read time.
     */
    override val pageBackground: Color get() = kit.pageBackground
    override val sidebarBackground: Color get() = kit.sidebarBackground
    override val chipBackground: Color get() = kit.chipBackground
    override val modCardBackground: Color get() = kit.modCardBackground
    override val componentBackground: Color get() = kit.componentBackground
    override val popupBackground: Color get() = kit.popupBackground
    override val borderColor: Color get() = kit.borderColor
    override val textColor: Color get() = kit.textColor
    override val textColorSecondary: Color get() = kit.textColorSecondary
    override val accentTextColor: Color get() = kit.accentTextColor
    override val shadowColor: Color get() = kit.shadowColor
    override val controlThumbColor: Color get() = kit.controlThumbColor
    override val favoriteColor: Color get() = kit.favoriteColor
    override val shadowEnabled: Boolean get() = kit.shadowEnabled
    override val backgroundShape: Shape get() = kit.backgroundShape
    override val sideBarNavigationEntryShape: Shape get() = kit.sideBarNavigationEntryShape
    override val modCardShape: Shape get() = kit.modCardShape
    override val checkBoxShape: Shape get() = kit.checkBoxShape
    override val buttonShape: Shape get() = kit.buttonShape
    override val popupShape: Shape get() = kit.popupShape
    override val circleShape: Shape get() = kit.circleShape
    override val fontFamily: FontFamily get() = kit.fontFamily
    override val logoPath: String get() = kit.logoPath
    /**
     * The old API declares style with its own ThemeStyle type in this package, so the kit value is
     * converted with toOld on every read rather than once at construction.
     */
    override val style: ThemeStyle get() = kit.style.toOld()
    override val isLight: Boolean get() = kit.isLight
    override val translucentSelection: Boolean get() = kit.translucentSelection
    override val error: Color get() = kit.error
    override val warning: Color get() = kit.warning
    override val success: Color get() = kit.success
    override val info: Color get() = kit.info
    override val onError: Color get() = kit.onError
    override val onSuccess: Color get() = kit.onSuccess
    override val mutedText: Color get() = kit.mutedText
    override val scrimColor: Color get() = kit.scrimColor
    override val focusRingColor: Color get() = kit.focusRingColor
    /**
     * Alpha values are forwarded without clamping, so the old API sees exactly the range the kit
     * theme uses.
     */
    override val disabledAlpha: Float get() = kit.disabledAlpha
    override val hoverOverlayAlpha: Float get() = kit.hoverOverlayAlpha
    override val pressedOverlayAlpha: Float get() = kit.pressedOverlayAlpha
    override val controlTrackColor: Color get() = kit.controlTrackColor
    override val accentBrush: Brush get() = kit.accentBrush
    override val onMedia: Color get() = kit.onMedia
    override val onMediaShadow: Color get() = kit.onMediaShadow
    override val checkerLight: Color get() = kit.checkerLight
    override val checkerDark: Color get() = kit.checkerDark
    /**
     * The grouped token sets are also converted on each access and the result is not stored here,
     * so whether two reads yield the same object depends on toOld alone.
     */
    override val shapes: OneConfigShapes get() = kit.shapes.toOld()
    override val typography: OneConfigTypography get() = kit.typography.toOld()
    override val spacing: OneConfigSpacing get() = kit.spacing.toOld()
}
