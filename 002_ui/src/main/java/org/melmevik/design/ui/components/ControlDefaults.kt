package org.melmevik.design.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.theme.PolyTheme

/**
 * Sizing and indication defaults for the controls.
 */
@ExperimentalDesignUiApi
object ControlDefaults {
    /** The default control size. */
    val size: ControlSize = ControlSize.Regular

    /**
     * Each recipe takes its height from ControlSize, so the two stay in step. Regular and Large
     * differ only in height (32.dp and 38.dp). Both use 16.dp padding, 14.sp text and 16.dp icons.
     */
    private val compact = ControlMetrics(ControlSize.Compact.height, 10.dp, 13.sp, 14.dp, ShapeToken.Medium)
    private val regular = ControlMetrics(ControlSize.Regular.height, 16.dp, 14.sp, 16.dp, ShapeToken.Medium)
    private val large = ControlMetrics(ControlSize.Large.height, 16.dp, 14.sp, 16.dp, ShapeToken.Medium)
    private val extraLarge = ControlMetrics(ControlSize.ExtraLarge.height, 18.dp, 16.sp, 20.dp, ShapeToken.Medium)

    /** Resolves the per-size metrics recipe for [size]. */
    fun metrics(size: ControlSize): ControlMetrics = when (size) {
        // The when is exhaustive over ControlSize. A new size will not compile until it gets a
        // recipe here, and the recipes are shared instances, not per-call copies.
        ControlSize.Compact -> compact
        ControlSize.Regular -> regular
        ControlSize.Large -> large
        ControlSize.ExtraLarge -> extraLarge
    }

    /** The indication for framed controls: a border on hover, no hover fill. */
    val Framed = ControlIndication(hoverAlpha = 0f, hoverBorder = true)

    /** The indication for borderless controls: all defaults. */
    val Bare = ControlIndication()

    /** The indication for content items: hover and press tints drawn behind the content. */
    val Item = ControlIndication(hoverAlpha = 0.1f, pressedAlpha = 0.16f, layer = OverlayLayer.Behind)

    /** The indication for media that carries its own surface color: the tint darkens. */
    val Media = ControlIndication(tone = OverlayTone.Darken)

    /** The indication where the tint appears on press only. */
    val PressOnly = ControlIndication(hoverAlpha = 0f)

    /** The indication whose tints are drawn behind the content. */
    val Underlay = ControlIndication(layer = OverlayLayer.Behind)

    /** The opacity applied to a disabled control, from the current theme. */
    val disabledAlpha: Float @Composable get() = PolyTheme.current.disabledAlpha
}
