package org.melmevik.design.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.theme.PolyTheme

/** Default [Switch] metrics and colors. */
@ExperimentalDesignUiApi
object SwitchDefaults {
    /** Track width. */
    val trackWidth: Dp = 42.dp

    /** Track height. */
    val trackHeight: Dp = 21.dp

    /** Thumb inset from the track edge. */
    val thumbInset: Dp = 3.dp

    /** The off-state track color, read from [PolyTheme]. */
    val trackColor: Color
        @Composable @JvmName("getTrackColor") get() = restTrackColor(PolyTheme.current)
}
