/*
 * Positions a popup relative to the whole window and ignores anchorBounds: alignment runs inside
 * the window shrunk by margin on each side.
 */
package org.melmevik.design.ui.components

import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Places a popup at [alignment] within the host window, inset by [margin]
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
        // Clamped at zero so a margin over half the window, e.g. width 100 with margin 60, gives
        // 0, not -20.
        val bounds = IntSize(
            (windowSize.width - margin * 2).coerceAtLeast(0),
            (windowSize.height - margin * 2).coerceAtLeast(0),
        )
        val aligned = alignment.align(popupContentSize, bounds, layoutDirection)
        // Adds margin back because align measures from the inset area's corner.
        return IntOffset(aligned.x + margin, aligned.y + margin)
    }
}
