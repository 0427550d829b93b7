package org.melmevik.design.ui.internal.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.toOffset
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Positions the popup through [delegate] and publishes the anchor's top-left, relative to the
 * resolved popup position, into [pivot].
 */
internal class ShellPivotPositionProvider(
    private val delegate: PopupPositionProvider,
    private val pivot: MutableState<Offset>,
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        val resolved = delegate.calculatePosition(
            anchorBounds,
            windowSize,
            layoutDirection,
            popupContentSize
        )
        // anchor top-left in the popup's own coordinate space, in pixels
        val relative = anchorBounds.topLeft - resolved
        // For example, an anchor top-left of (100, 50) with the popup at (80, 70) gives a pivot of
        // (20, -20). It is rewritten on every pass, so it follows the popup.
        pivot.value = relative.toOffset()
        // The delegate's position is returned unchanged.
        return resolved
    }
}
