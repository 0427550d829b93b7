package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Wraps [delegate] so its anchor bounds are captured on first position pass and
 * replaced by that frozen rect on every subsequent pass.
 *
 * [outset] extends the frozen rect horizontally on both sides before delegating
 * to the wrapped [PopupPositionProvider].
 */
internal class PinnedAnchorPosition(
    private val delegate: PopupPositionProvider,
    private val pinned: MutableState<IntRect?>,
    private val outset: Int,
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // Only the first pass stores anchorBounds. Later passes ignore the live anchor until
        // pinned is set back to null, so the popup stays put if the anchor moves.
        val bounds = pinned.value ?: anchorBounds.also { pinned.value = it }
        // Example: bounds 100..200 with an outset of 8 gives 92..208. Top and bottom are
        // unchanged.
        val widened = IntRect(
            left = bounds.left - outset,
            top = bounds.top,
            right = bounds.right + outset,
            bottom = bounds.bottom,
        )
        return delegate.calculatePosition(widened, windowSize, layoutDirection, popupContentSize)
    }
}
