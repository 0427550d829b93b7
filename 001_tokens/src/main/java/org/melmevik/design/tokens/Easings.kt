/*
 * Named cubic-bezier curves for animation timing.
 */
package org.melmevik.design.tokens

import kotlin.jvm.JvmField

object Easings {
    @JvmField val STANDARD: CubicBezier = CubicBezier(0.33f, 1.0f, 0.68f, 1.0f) // ease-out-cubic
    @JvmField val BRAND: CubicBezier = CubicBezier(0.39f, 0.21f, 0.12f, 0.96f)
    /**
     * These control points lie on the diagonal, so the curve stays straight.
     */
    @JvmField val LINEAR: CubicBezier = CubicBezier(0.0f, 0.0f, 1.0f, 1.0f)
}
