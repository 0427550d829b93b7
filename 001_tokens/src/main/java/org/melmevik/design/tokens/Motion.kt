package org.melmevik.design.tokens

import kotlin.jvm.JvmField

/** Entrance offsets and scale for menus and transient surfaces. */
object Motion {
    @JvmField val MENU_OFFSET: Float = 6f
    @JvmField val TOAST_OFFSET: Float = 14f
    /**
     * Surfaces enter at 96% size; for example, a 200-wide menu starts 192 wide.
     */
    @JvmField val ENTER_SCALE: Float = 0.96f
}
