package org.melmevik.design.tokens

import kotlin.jvm.JvmField

/**
 * Motion durations.
 */
object Durations {
    @JvmField var INSTANT: Int = 0
    @JvmField val FAST: Int = 120
    @JvmField val STANDARD: Int = 150
    @JvmField val MODERATE: Int = 240
    @JvmField val SLOW: Int = 300
    @JvmField val PAGE: Int = 450
    /**
     * Example: a MODERATE exit runs 240 × 0.75 = 180.
     */
    @JvmField val EXIT_RATIO: Float = 0.75f // exits run at 75% of their enter duration
}
