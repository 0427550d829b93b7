package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Aligns popup content within the window inset by [margin] on all sides.
 *
 * The anchor bounds are ignored: the popup is placed relative to the window only.
 */
internal class WindowAlignedPosition(
    private val alignment: Alignment,
    private val margin: Int,
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // Clamped so a margin wider than half the window gives an empty space instead of a
        // negative one.
        val innerWidth = (windowSize.width - margin * 2).coerceAtLeast(0)
        val innerHeight = (windowSize.height - margin * 2).coerceAtLeast(0)
        val placed = alignment.align(
            size = popupContentSize,
            space = IntSize(innerWidth, innerHeight),
            layoutDirection = layoutDirection,
        )
        // align() returns an offset inside the inset area, so adding margin moves it back into
        // window coordinates. Example: window 800 wide, margin 16, popup 200 wide, centered: inner
        // 768, placed.x 284, result 300.
        return IntOffset(placed.x + margin, placed.y + margin)
    }
}
