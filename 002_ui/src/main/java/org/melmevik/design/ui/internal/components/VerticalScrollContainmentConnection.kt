package org.melmevik.design.ui.internal.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity

/**
 * Keeps vertical scroll inside a container: while [isScrollable] returns true, the vertical scroll
 * and fling its children leave unconsumed are consumed here instead of reaching parent
 * containers. Horizontal movement always passes on.
 */
class VerticalScrollContainmentConnection(
    private val isScrollable: () -> Boolean,
) : NestedScrollConnection {
    override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset =
        if (isScrollable()) Offset(0f, available.y) else Offset.Zero

    override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity =
        if (isScrollable()) Velocity(0f, available.y) else Velocity.Zero
}
