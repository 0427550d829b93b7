package org.melmevik.oneconfig.internal.ui.components

import org.melmevik.oneconfig.api.platform.v1.DesktopHelper

/**
 * Tuning constants for the shell's wheel smoothing used by [wheelScroll].
 */
internal object WheelGlide {
    /** Nominal travel per mouse-wheel notch - the ergonomic "one scroll". */
    internal const val NOTCH_DP: Float = 96f

    /**
     * Travel per precise-wheel event: a full notch on Windows, a small step
     * elsewhere.
     */
    val PRECISE_DP: Float = if (DesktopHelper.isWindows()) NOTCH_DP else 10f

    /** Glide duration. */
    internal const val DURATION_SECONDS: Float = 0.2f

    /** Starting factor of the glide's ease. */
    internal const val EASE_START: Float = 2f

    /** Last-resort speed-cap viewport for a list reporting none. */
    internal const val UNKNOWN_VIEWPORT_DP: Float = 480f

}
