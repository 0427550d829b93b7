/*
 * Corner radii from small to large, plus a pill value.
 */
package org.melmevik.design.tokens

import kotlin.jvm.JvmField

/**
 * Corner radii.
 */
object Radius {
    @JvmField val XS: Float = 4f
    @JvmField val SM: Float = 6f
    @JvmField val MD: Float = 8f
    @JvmField val LG: Float = 12f
    @JvmField val XL: Float = 16f
    /**
     * PILL, at 9999, is far above every ControlSizes height, the largest being 45.
     */
    @JvmField val PILL: Float = 9999f
}
