/*
 * Four ControlMetrics presets, growing in height from SM to XL, with matching padding and icon
 * size.
 */
package org.melmevik.design.tokens

import kotlin.jvm.JvmField

/**
 * Control sizes.
 */
object ControlSizes {
    @JvmField val SM = ControlMetrics(height = 28f, paddingX = 10f, iconSize = 14f)
    /**
     * MD and LG take paddingX from Layout.PAD, so changing PAD moves both, unlike SM and XL.
     */
    @JvmField val MD = ControlMetrics(height = 32f, paddingX = Layout.PAD, iconSize = 16f)
    @JvmField val LG = ControlMetrics(height = 38f, paddingX = Layout.PAD, iconSize = 16f)
    @JvmField val XL = ControlMetrics(height = 45f, paddingX = 18f, iconSize = 20f)
}
