package org.melmevik.design.tokens

import kotlin.jvm.JvmField

/** Shared opacity steps. */
object Opacity {
    /**
     * This is a fraction of full opacity; 0.5 halves an alpha of 255 to about 128.
     */
    @JvmField val DISABLED: Float = 0.5f
}
