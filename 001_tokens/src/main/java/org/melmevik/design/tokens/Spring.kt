package org.melmevik.design.tokens

import kotlin.jvm.JvmField

/** Default spring parameters for motion. */
object Spring {
    @JvmField public val STIFFNESS: Float = 400f
    /**
     * A ratio of 1 is critical damping, so motion settles without overshooting.
     */
    @JvmField public val DAMPING_RATIO: Float = 1f
}
