package org.melmevik.oneconfig.api.ui.v1.internal

import androidx.compose.foundation.LocalScrollbarStyle
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp

import org.melmevik.oneconfig.api.ui.v1.components.themedScrollbarStyle
import org.melmevik.oneconfig.internal.ui.components.animatedFrame
import org.melmevik.oneconfig.internal.ui.components.backdropBlur as backdropBlurModifier
import org.melmevik.oneconfig.internal.ui.components.glassHover
import org.melmevik.oneconfig.internal.ui.components.hoverGlow
import org.melmevik.oneconfig.internal.ui.components.liquidGlass as liquidGlassSurface
import org.melmevik.oneconfig.internal.ui.components.wheelScroll
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.LocalThemeTarget
import org.melmevik.oneconfig.internal.ui.themes.ReduceTransparency
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.animateTheme

class OneConfigUIGlassBridgeImpl : OneConfigUIGlassBridge {
    @Composable
    override fun glassHover(modifier: Modifier, shape: Shape, pull: Dp): Modifier =
        modifier.glassHover(shape, pull)

    @Composable
    override fun liquidGlass(modifier: Modifier, shape: Shape): Modifier =
        modifier.liquidGlassSurface(shape)

    @Composable
    override fun liquidGlass(modifier: Modifier, shape: Shape, frosted: Boolean): Modifier =
        modifier.liquidGlassSurface(shape, frosted)

    @Composable
    override fun backdropBlur(modifier: Modifier, shape: Shape): Modifier =
        modifier.backdropBlurModifier(shape)

    @Composable
    override fun hoverGlow(modifier: Modifier, shape: Shape): Modifier =
        modifier.hoverGlow(shape)

    @Composable
    override fun liquidGlass(modifier: Modifier, shape: Shape, frosted: Boolean, alpha: () -> Float): Modifier =
        modifier.liquidGlassSurface(shape, frosted, alpha)

    override fun animatedFrame(
        modifier: Modifier,
        shape: Shape,
        fill: () -> Color,
        accentAlpha: () -> Float,
        border: () -> Color,
    ): Modifier =
        modifier.animatedFrame(shape, fill, accentAlpha, border = border)

    override fun wheelScroll(
        modifier: Modifier,
        state: ScrollableState,
        orientation: Orientation,
    ): Modifier =
        modifier.wheelScroll(state, orientation)

    /** Provides a dark or light variant of the current theme, animated, with a matching scrollbar style. */
    @Composable
    override fun ProvideThemeVariant(dark: Boolean, keepAccent: Boolean, content: @Composable () -> Unit) {
        // An enclosing variant's stored base comes first. Nested variants then derive from the
        // same base, not from a theme that was already varied.
        val base = LocalVariantBase.current ?: LocalThemeTarget.current ?: LocalTheme.current
        // Transparency and accent are read here so they become remember keys. A change to either
        // rebuilds the variant.
        val reduce = ReduceTransparency.enabled
        val accent = accent
        val target = remember(base, dark, keepAccent, reduce, accent) {
            base.variantOf(dark, keepAccent, reduce, accent)
        }
        // Children get the animated theme as LocalTheme. LocalThemeTarget keeps the final target
        // instead of the in-between values.
        val animated = animateTheme(target)
        val baseScrollbar = LocalScrollbarStyle.current
        val thumb = animated.textColorSecondary
        // The thumb follows the animated secondary text color, so the scrollbar style is rebuilt
        // while the theme animates.
        val tintedScrollbar = remember(baseScrollbar, thumb) {
            themedScrollbarStyle(
                thumb,
                baseScrollbar.shape,
                baseScrollbar.thickness,
                baseScrollbar.minimalHeight,
                baseScrollbar.hoverDurationMillis,
            )
        }
        // LocalVariantBase is set to base, not target, so a nested call varies the same starting
        // theme.
        CompositionLocalProvider(
            LocalVariantBase provides base,
            LocalTheme provides animated,
            LocalThemeTarget provides target,
            LocalScrollbarStyle provides tintedScrollbar,
            content = content,
        )
    }
}
