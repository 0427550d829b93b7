/*
 * Font family names and numeric weights for text styles.
 */
package org.melmevik.design.tokens

import kotlin.jvm.JvmField

/**
 * Font families and weights.
 */
object Fonts {
    /**
     * SANS and DISPLAY name the same family but stay separate tokens.
     */
    @JvmField val SANS: String = "Poppins"
    @JvmField val DISPLAY: String = "Poppins"
    @JvmField val MONO: String = "JetBrains Mono"

    @JvmField val PIXEL: String = "Minecraft"

    /**
     * Weights use the CSS-style numeric scale, where 400 is regular and 700 bold.
     */
    @JvmField val WEIGHT_REGULAR: Int = 400
    @JvmField val WEIGHT_MEDIUM: Int = 500
    @JvmField val WEIGHT_SEMIBOLD: Int = 600
    @JvmField val WEIGHT_BOLD: Int = 700
}
