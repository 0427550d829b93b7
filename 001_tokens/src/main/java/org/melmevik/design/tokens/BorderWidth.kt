/*
 * Stroke widths; HAIRLINE and CONTROL share 1 but stay separate tokens.
 */
package org.melmevik.design.tokens

import kotlin.jvm.JvmField

/** Shared border widths. */
object BorderWidth {
    @JvmField val HAIRLINE: Float = 1f
    @JvmField val CONTROL: Float = 1f
    @JvmField val SELECTED: Float = 2f
}
