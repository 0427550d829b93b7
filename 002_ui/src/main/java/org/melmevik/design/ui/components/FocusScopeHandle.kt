package org.melmevik.design.ui.components

import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusEnterExitScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.node.traverseAncestors

/**
 * The shared focus state behind one focus region. Every region, root included, holds its own
 * entry [requester]. [rootRegions] finds the sibling regions by walking up the live nodes to the
 * nearest root and collecting the regions under it.
 */
internal class FocusScopeHandle(val isRoot: Boolean) {
    /** The requester used to move focus into this region directly. */
    val requester: FocusRequester = FocusRequester()

    var order: Int = 0

    /** When false, Left/Right/Up/Down moves may not leave this region. */
    var spatialExit: Boolean = true
    var node: FocusScopeNode? = null

    /** The regions under the nearest root ancestor, or an empty list if there is none. */
    private fun rootRegions(): List<FocusScopeHandle> {
        // Null while no node is attached, so there are no siblings to find.
        val n = node ?: return emptyList()
        if (!n.isAttached) return emptyList()

        var rootNode: FocusScopeNode? = null
        // The lambda returns false at the first root, which stops the walk, so the nearest root
        // wins.
        n.traverseAncestors(FocusScopeTraverseKey) {
            val scope = (it as FocusScopeNode).handle
            if (scope.isRoot) rootNode = it
            !scope.isRoot
        }
        return (rootNode?.let { regionsUnder(it) } ?: emptyList())
    }

    /**
     * A region left by Next/Previous hops to the next/previous sibling, skipping ahead (wrapping)
     * past any regions that decline focus.
     */
    fun exitRegion(scope: FocusEnterExitScope) {
        when (scope.requestedFocusDirection) {
            FocusDirection.Next, FocusDirection.Previous -> {
                val regions = rootRegions()
                val i = regions.indexOf(this)
                // If this region is not under the root, or has no sibling, the default exit is
                // left to happen.
                if (i < 0 || regions.size < 2) return
                val forward = scope.requestedFocusDirection == FocusDirection.Next
                // k runs from 1 to size - 1, so each other region is tried once and this one never
                // is.
                for (k in 1 until regions.size) {
                    val idx = if (forward) i + k else i - k
                    // mod keeps the index non-negative. With 4 regions, i = 0 and moving backward,
                    // k = 1 gives -1, which wraps to 3.
                    val next = regions[idx.mod(regions.size)]
                    // The first region that accepts focus ends the search.
                    if (next.requester.requestFocus(entryDirection(forward))) return
                }
            }

            // Directional moves leave the region only when spatialExit allows it.
            FocusDirection.Left, FocusDirection.Right, FocusDirection.Up, FocusDirection.Down -> {
                // Cancelling keeps focus inside this region.
                if (!spatialExit) scope.cancelFocusChange()
            }

            else -> Unit
        }
    }

    /**
     * Entering the root by Next/Previous focuses the first region (the last one when moving
     * backward) that accepts focus.
     */
    fun enterRoot(direction: FocusDirection) {
        if (direction != FocusDirection.Next && direction != FocusDirection.Previous) return
        val n = node ?: return
        // When there is nothing to enter, the default entry is left to happen.
        val regions = regionsUnder(n) ?: return
        val forward = direction == FocusDirection.Next
        for (region in (if (forward) regions else regions.asReversed())) {
            if (region.requester.requestFocus(entryDirection(forward))) return
        }
    }
}
