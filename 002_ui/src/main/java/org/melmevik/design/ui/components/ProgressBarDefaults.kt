package org.melmevik.design.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.theme.PolyThemeData

/**
 * Shared defaults for progress bars.
 */
@ExperimentalDesignUiApi
object ProgressBarDefaults {

    /** Period, in milliseconds, of the indeterminate progress bar animation. */
    const val INDETERMINATE_MILLIS = 1200

    /** The track colour for a bar: the theme's control track colour with its alpha scaled by [TRACK_ALPHA]. */
    fun trackColor(theme: PolyThemeData): Color = theme.controlTrackColor.let { it.copy(alpha = it.alpha * TRACK_ALPHA) }

    /** The default bar height for [size]. */
    fun thickness(size: ControlSize): Dp = when (size) {
        // Heights step by 2.dp from Compact to ExtraLarge. This when has no else branch, so a new
        // ControlSize value will not compile until it is given a height here.
        ControlSize.Compact -> 4.dp
        ControlSize.Regular -> 6.dp
        ControlSize.Large -> 8.dp
        ControlSize.ExtraLarge -> 10.dp
    }
}
