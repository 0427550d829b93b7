package org.melmevik.design.ui.internal.components

import org.melmevik.design.ui.host.DesignUi

/**
 * Tuning constants for [wheelScroll]'s eased glide.
 */
object WheelGlide {
    /** Logical dp a notched wheel tick represents. */
    @JvmField
    val NOTCH_DP: Float = 96f

    /** Seconds the glide takes to finish. */
    @JvmField
    val DURATION_SECONDS: Float = 0.2f

    /** Easing start factor of the glide. */
    @JvmField
    val EASE_START: Float = 2f

    /** Viewport size (dp) used as the cap when the viewport size is unknown. */
    @JvmField
    val UNKNOWN_VIEWPORT_DP: Float = 480f

    /**
     * Logical dp a precise (trackpad / smooth-wheel) unit represents; on Windows the same as [NOTCH_DP].
     */
    val PRECISE_DP: Float = if (DesignUi.host.isWindows()) NOTCH_DP else 10f
}
