/*
 * Implements the glass bridge by forwarding each call to an internal modifier extension or to the
 * theme variant provider, keeping no state of its own. Most methods are @Composable and apply
 * their effect straight to the passed modifier. animatedFrame and wheelScroll are not @Composable.
 * animatedFrame wraps its effect in Modifier.composed so the composable extension runs where the
 * modifier is used.
 */
package org.melmevik.oneconfig.api.ui.v1.internal

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import org.melmevik.design.ui.internal.components.wheelScroll
import org.melmevik.design.ui.internal.themes.ProvideUIThemeVariant

import org.melmevik.oneconfig.internal.ui.components.animatedFrame
import org.melmevik.oneconfig.internal.ui.components.backdropBlur as backdropBlurModifier
import org.melmevik.oneconfig.internal.ui.components.glassHover
import org.melmevik.oneconfig.internal.ui.components.hoverGlow
import org.melmevik.oneconfig.internal.ui.components.liquidGlass as liquidGlassSurface

class OneConfigUIGlassBridgeImpl : OneConfigUIGlassBridge {
    @Composable
    override fun glassHover(modifier: Modifier, shape: Shape, pull: Dp): Modifier =
        modifier.glassHover(shape, pull)

    @Composable
    override fun liquidGlass(modifier: Modifier, shape: Shape): Modifier =
        modifier.liquidGlassSurface(shape)

    /**
     * frosted is passed through as given, while the two-argument overload above leaves it to
     * whatever the extension declares by default.
     */
    @Composable
    override fun liquidGlass(modifier: Modifier, shape: Shape, frosted: Boolean): Modifier =
        modifier.liquidGlassSurface(shape, frosted)

    @Composable
    override fun backdropBlur(modifier: Modifier, shape: Shape): Modifier =
        modifier.backdropBlurModifier(shape)

    @Composable
    override fun hoverGlow(modifier: Modifier, shape: Shape): Modifier =
        modifier.hoverGlow(shape)

    /**
     * alpha is handed over as a lambda rather than a value, so the extension reads it only when it
     * invokes it.
     */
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
        // the frame reads the theme's accent, so it is composed where the modifier is used
        modifier.composed { animatedFrame(shape, fill, accentAlpha, border = border) }

    /**
     * wheelScroll is applied directly to the modifier with the given state and orientation, with
     * no composed wrapper.
     */
    override fun wheelScroll(
        modifier: Modifier,
        state: ScrollableState,
        orientation: Orientation,
    ): Modifier =
        modifier.wheelScroll(state, orientation)

    /** Provides a dark or light variant of the current theme, animated, with a matching scrollbar style. */
    @Composable
    override fun ProvideThemeVariant(dark: Boolean, keepAccent: Boolean, content: @Composable () -> Unit) =
        ProvideUIThemeVariant(dark, keepAccent, content)
}
