/*
 * Focus ring width and gap, plus a thicker ring for high contrast.
 */
package org.melmevik.design.tokens

import kotlin.jvm.JvmField

/**
 * Focus ring geometry.
 */
object Focus {
    @JvmField val RING: Float = 2f
    @JvmField val GAP: Float = 2f
    @JvmField val RING_HIGH_CONTRAST: Float = 3f
}
