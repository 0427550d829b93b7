/*
 * Spacing steps in ascending size; ControlSizes reads PAD for its medium and large padding.
 */
package org.melmevik.design.tokens

import kotlin.jvm.JvmField

/** Spacing scale. */
object Layout {
    @JvmField val TIGHT: Float = 2f
    @JvmField val ICON: Float = 6f
    @JvmField val INLINE: Float = 8f
    @JvmField val ROW: Float = 12f
    @JvmField val PAD: Float = 16f
    /**
     * SECTION and PAGE_GUTTER are both 24 but stay separate tokens.
     */
    @JvmField val SECTION: Float = 24f
    @JvmField val PAGE_GUTTER: Float = 24f
}
