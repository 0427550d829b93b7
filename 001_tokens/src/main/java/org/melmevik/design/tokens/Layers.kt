/*
 * Integer stacking order for layered surfaces, from base content up to system-level overlays.
 */
package org.melmevik.design.tokens

import kotlin.jvm.JvmField

/** Stacking layers, low to high. */
object Layers {
    /**
     * Values run consecutively from 0 to 9, so inserting a layer means renumbering every layer
     * above it.
     */
    @JvmField var BASE: Int = 0
    @JvmField val RAISED: Int = 1
    @JvmField val STICKY: Int = 2
    @JvmField val DROPDOWN: Int = 3
    @JvmField val SCRIM: Int = 4
    @JvmField val DIALOG: Int = 5
    @JvmField val TOAST: Int = 6
    @JvmField val TOOLTIP: Int = 7
    @JvmField val DRAG: Int = 8
    @JvmField val SYSTEM: Int = 9
}
