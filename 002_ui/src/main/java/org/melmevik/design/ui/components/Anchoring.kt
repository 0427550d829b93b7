package org.melmevik.design.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupPositionProvider
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * Collision-aware popup position provider for anchored widgets. Places the popup relative to
 * its measured anchor; with [flip] it moves to the other side when the preferred slot
 * doesn't fit the window, and the result is clamped to stay on screen.
 */
@ExperimentalDesignUiApi
@Composable
fun rememberAnchoredPosition(
    placement: Placement = Placement.BelowStart,
    gap: Dp = 6.dp,
    flip: Boolean = true,
): PopupPositionProvider {
    // Rounding to pixels before keying remember rebuilds the provider only when the pixel gap
    // changes.
    val gapPx = with(LocalDensity.current) { gap.roundToPx() }
    return remember(placement, gapPx, flip) { AnchoredPositionProvider(placement, gapPx, flip) }
}

/**
 * Maximum popup height that keeps it inside the window with [margin] clearance on both ends,
 * never less than 48.dp.
 */
@ExperimentalDesignUiApi
@Composable
fun popupMaxHeight(margin: Dp = 16.dp): Dp {
    val density = LocalDensity.current
    val windowHeight = LocalWindowInfo.current.containerSize.height
    // A 800px window at density 2 gives 400dp minus 32dp, so 368dp. The 48dp floor applies below
    // 80dp with the default margin.
    return (with(density) { windowHeight.toDp() } - margin * 2).coerceAtLeast(48.dp)
}
