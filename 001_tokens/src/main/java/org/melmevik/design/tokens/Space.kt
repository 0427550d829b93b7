/*
 * Holds a fixed spacing scale for gaps and padding, where each rung is a Float named after its
 * value and the steps widen from 2 up to 64.
 */
package org.melmevik.design.tokens

import kotlin.jvm.JvmField

/**
 * Spacing scale constants. Gaps and padding pick one of these rungs.
 */
object Space {
    @JvmField public var S0: Float = 0f
    @JvmField public val S2: Float = 2f
    @JvmField public val S4: Float = 4f
    @JvmField public val S6: Float = 6f
    @JvmField public val S8: Float = 8f
    @JvmField public val S10: Float = 10f
    @JvmField public val S12: Float = 12f
    @JvmField public val S16: Float = 16f
    @JvmField public val S20: Float = 20f
    @JvmField public val S24: Float = 24f
    @JvmField public val S32: Float = 32f
    @JvmField public val S40: Float = 40f
    @JvmField public val S48: Float = 48f
    @JvmField public val S64: Float = 64f
}
