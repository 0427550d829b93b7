/*
 * Places a popup so its content's Alignment point meets the anchor's, plus an offset whose x is
 * mirrored in right-to-left layouts; a popup below the anchor that would overflow the window
 * bottom moves above it, and the result is clamped into the window.
 */
package org.melmevik.design.ui.internal.components

import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

internal class AlignmentOffsetPositionProvider private constructor(
    private val alignment: Alignment,
    private val offset: IntOffset,
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // With a zero-size item, align returns the aligned point inside the anchor, e.g. Center on
        // a 100x40 anchor gives (50,20).
        val anchorAlignmentPoint =
            alignment.align(IntSize.Zero, anchorBounds.size, layoutDirection)

        // Negated so that the popup's own aligned point lands on the anchor's: a 60x20 popup with
        // Center gives (-30,-10).
        val popupAlignmentPoint =
            -alignment.align(IntSize.Zero, popupContentSize, layoutDirection)
        // The horizontal offset is mirrored in right-to-left layouts.
        val resolvedOffset = IntOffset(offset.x * (if (layoutDirection == LayoutDirection.Ltr) 1 else -1), offset.y)
        val position = anchorBounds.topLeft + anchorAlignmentPoint + popupAlignmentPoint + resolvedOffset

        // Flip above the anchor when the popup would overflow the window bottom and there is room above.
        val y = if (position.y >= anchorBounds.bottom) {
            // The flip keeps the same gap: anchor top 500 and bottom 540, with a popup at 550 of
            // height 100 in a 600 window, gives 500-10-100=390; a negative result keeps the
            // original y.
            if (position.y + popupContentSize.height > windowSize.height) {
                (anchorBounds.top - (position.y - anchorBounds.bottom) - popupContentSize.height).takeIf { it >= 0 }
                    ?: position.y
            } else {
                position.y
            }
        } else {
            position.y
        }

        // Clamped to the far edge first and then to 0, so a popup larger than the window sits at
        // 0.
        return IntOffset(
            (position.x).coerceAtMost(windowSize.width - popupContentSize.width).coerceAtLeast(0),
            y.coerceAtMost(windowSize.height - popupContentSize.height).coerceAtLeast(0),
        )
    }

    companion object {
        /** Places the popup's [alignment] point on the anchor's, shifted by [offset] pixels. */
        fun of(alignment: Alignment, offset: IntOffset): AlignmentOffsetPositionProvider =
            AlignmentOffsetPositionProvider(alignment, offset)
    }
}
