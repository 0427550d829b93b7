/*
 * Places a dropdown popup next to its anchor. Horizontally it tries the anchor's start edge, then
 * its end edge, then the window's far edge. Vertically it opens toward the roomier side and is
 * then clamped to the window. The resulting rectangle is reported to onPositionCalculated.
 */
package org.melmevik.oneconfig.internal.ui.components.dropdown

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

class DropdownPositionProvider(
    val contentOffset: DpOffset,
    val density: Density,
    val onPositionCalculated: (anchorBounds: IntRect, menuBounds: IntRect) -> Unit = { _, _ -> }
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset {
        val offsetX = with(density) { contentOffset.x.roundToPx() }
        val offsetY = with(density) { contentOffset.y.roundToPx() }

        val toRight = anchorBounds.left + offsetX
        val toLeft = anchorBounds.right - offsetX - popupContentSize.width
        val toDisplayRight = windowSize.width - popupContentSize.width
        val toDisplayLeft = 0
        // Example in LTR with window width 1000, anchor 900..980, popup width 200 and offset 0:
        // toRight at 900 overflows and toLeft at 780 fits, so x is 780. If nothing fits, toLeft is
        // used.
        val x = sequenceOf(
            if (layoutDirection == LayoutDirection.Ltr) toRight else toLeft,
            if (layoutDirection == LayoutDirection.Ltr) toLeft else toRight,
            if (layoutDirection == LayoutDirection.Ltr) toDisplayRight else toDisplayLeft,
        ).firstOrNull {
            it >= 0 && it + popupContentSize.width <= windowSize.width
        } ?: toLeft

        val toBottom = anchorBounds.bottom + offsetY
        val toTop = anchorBounds.top - offsetY - popupContentSize.height
        val toDisplayBottom = windowSize.height - popupContentSize.height

        // Compares the space below the anchor with the space above, each reduced by offsetY. A tie
        // opens downward.
        val y = if (windowSize.height - anchorBounds.bottom - offsetY >= anchorBounds.top - offsetY) toBottom else toTop
        // A popup that overflows the bottom is pinned to the window bottom, and the coercion keeps
        // its top at 0 or below.
        val coercedY = if (y + popupContentSize.height > windowSize.height) {
            toDisplayBottom
        } else {
            y
        }.coerceAtLeast(0)

        val menuBounds = IntRect(
            left = x,
            top = coercedY,
            right = x + popupContentSize.width,
            bottom = coercedY + popupContentSize.height,
        )

        onPositionCalculated(anchorBounds, menuBounds)

        return IntOffset(x, coercedY)
    }
}
