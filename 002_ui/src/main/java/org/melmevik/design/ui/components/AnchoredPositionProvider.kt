package org.melmevik.design.ui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Places the popup relative to its anchor bounds, preferring the requested [placement] and,
 * when [flip] is set, moving to the opposite side if the preferred slot doesn't fit in the
 * window while the opposite one does. The resolved position is always clamped so the popup
 * stays inside the window.
 */
class AnchoredPositionProvider(
    private val placement: Placement,
    private val gap: Int,
    private val flip: Boolean,
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        val popupWidth = popupContentSize.width
        val popupHeight = popupContentSize.height
        val rtl = layoutDirection == LayoutDirection.Rtl

        val rawX: Int
        val rawY: Int
        when (placement) {
            Placement.Start, Placement.End -> {
                // "End" is the logical side — left-ish in RTL — so invert for Rtl.
                val preferRight = (placement == Placement.End) xor rtl
                val right = anchorBounds.right + gap
                val left = anchorBounds.left - gap - popupWidth
                val rightFits = right + popupWidth <= windowSize.width
                val leftFits = left >= 0
                rawX = when {
                    // Switches left only when flip is on, right overflows and left fits; otherwise
                    // stays right and relies on the final clamp.
                    preferRight -> if (!rightFits && flip && leftFits) left else right
                    // Preferring left, moves right only if left overflows and right fits.
                    !leftFits && flip && rightFits -> right
                    else -> left
                }
                // Side placements top-align with the anchor and never flip vertically.
                rawY = anchorBounds.top
            }
            else -> {
                val preferAbove = placement == Placement.AboveStart ||
                    placement == Placement.AboveCenter ||
                    placement == Placement.AboveEnd
                // In RTL the logical start is the right edge, so the popup's right edge meets the
                // anchor's right edge.
                val startX = if (rtl) anchorBounds.right - popupWidth else anchorBounds.left
                val endX = if (rtl) anchorBounds.left else anchorBounds.right - popupWidth
                // Center placements use integer division: a 100px anchor with a 40px popup starts
                // 30px in.
                rawX = when (placement) {
                    Placement.BelowStart, Placement.AboveStart -> startX
                    Placement.BelowEnd, Placement.AboveEnd -> endX
                    else -> anchorBounds.left + (anchorBounds.width - popupWidth) / 2
                }
                val below = anchorBounds.bottom + gap
                val above = anchorBounds.top - gap - popupHeight
                val belowFits = below + popupHeight <= windowSize.height
                val aboveFits = above >= 0
                rawY = when {
                    preferAbove -> if (!aboveFits && flip && belowFits) below else above
                    !belowFits && flip && aboveFits -> above
                    else -> below
                }
            }
        }

        // A popup larger than the window would give a negative upper bound, which makes coerceIn
        // throw; maxOf pins it to 0.
        return IntOffset(
            rawX.coerceIn(0, maxOf(windowSize.width - popupWidth, 0)),
            rawY.coerceIn(0, maxOf(windowSize.height - popupHeight, 0)),
        )
    }
}
