/*
 * Shrinks the anchor by `margin` on each side and aligns the popup in that space. It then shifts
 * the result back into window coordinates and clamps it so the popup stays on screen.
 */
package org.melmevik.design.ui.components

import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * [PopupPositionProvider] that aligns the popup content inside the anchor bounds, inset by
 * [margin] from their edges, and keeps it within the window.
 */
internal class RegionAlignedPosition(
    private val alignment: Alignment,
    private val margin: Int,
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // Example: an anchor 100 wide with margin 10 leaves 80. An anchor narrower than twice the
        // margin gives 0 instead of a negative size.
        val space = IntSize(
            width = (anchorBounds.width - margin * 2).coerceAtLeast(0),
            height = (anchorBounds.height - margin * 2).coerceAtLeast(0),
        )
        val aligned = alignment.align(popupContentSize, space, layoutDirection)
        // When the popup is wider than the window, the upper bound drops to 0 and x is pinned to
        // the left edge.
        val x = (anchorBounds.left + margin + aligned.x)
            .coerceIn(0, (windowSize.width - popupContentSize.width).coerceAtLeast(0))
        val y = (anchorBounds.top + margin + aligned.y)
            .coerceIn(0, (windowSize.height - popupContentSize.height).coerceAtLeast(0))
        return IntOffset(x, y)
    }
}
