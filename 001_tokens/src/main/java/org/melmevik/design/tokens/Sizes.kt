package org.melmevik.design.tokens

import kotlin.jvm.JvmField

/** Miscellaneous durable geometry. */
object Sizes {
    /**
     * This equals the ControlSizes.MD height (32f), while SM at 28f falls below it.
     */
    @JvmField val HIT_TARGET: Float = 32f
}
