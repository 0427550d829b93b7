package org.melmevik.design.ui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Popup position provider that anchors the content at an (optionally anchor-relative) point, flipping the content to
 * keep it fully inside the window when it would otherwise overflow.
 */
internal class PointPosition internal constructor(private val at: IntOffset, private val relative: Boolean) : PopupPositionProvider {

    /**
     * The result is always inside the window whenever the popup fits, and is pinned to the
     * top-left edge on any axis where it does not fit.
     */
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        val point = if (relative) anchorBounds.topLeft + at else at
        // Flip per axis: with the point at x=700, a width of 200 and a window width of 800, 900
        // overflows, so x becomes 500.
        val offset = IntOffset(
            x = if (point.x + popupContentSize.width <= windowSize.width) point.x else point.x - popupContentSize.width,
            y = if (point.y + popupContentSize.height <= windowSize.height) point.y else point.y - popupContentSize.height,
        )
        // The upper bound is floored at 0, so coerceIn never gets a max below its min when the
        // popup is larger than the window.
        return IntOffset(
            x = offset.x.coerceIn(0, (windowSize.width - popupContentSize.width).coerceAtLeast(0)),
            y = offset.y.coerceIn(0, (windowSize.height - popupContentSize.height).coerceAtLeast(0)),
        )
    }
}
