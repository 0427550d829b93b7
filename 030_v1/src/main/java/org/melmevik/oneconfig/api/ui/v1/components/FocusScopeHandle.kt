package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusEnterExitScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.node.traverseAncestors

/**
 * The per-scope state behind a [FocusScopeNode].
 *
 * Its [requester] is the focus target used when Tab moves focus into this scope, and its [node] is how the handle
 * walks the scope tree.
 *
 * [enterRoot] and [exitRegion] move Tab / shift+Tab focus between sibling regions of the nearest root scope.
 */
internal class FocusScopeHandle(val isRoot: Boolean) {
    val requester = FocusRequester()

    /** The order this scope sorts by relative to its sibling regions. */
    var order = 0

    /** Whether spatial (arrow) navigation may leave this scope. */
    var spatialExit = true

    /**
     * While null, enterRoot does nothing and rootRegions is empty.
     */
    var node: FocusScopeNode? = null

    /**
     * Handles focus leaving this region. Tab / shift+Tab moves to the next or previous region under the nearest
     * root scope, wrapping at either end; an arrow move is cancelled when [spatialExit] is off.
     */
    fun exitRegion(scope: FocusEnterExitScope) {
        when (scope.requestedFocusDirection) {
            FocusDirection.Next, FocusDirection.Previous -> {
                val peers = rootRegions()
                val self = peers.indexOf(this)
                // Not under a root, or the only region: returning without cancelling leaves the
                // default focus move alone.
                if (self < 0 || peers.size < 2) return
                val forward = scope.requestedFocusDirection == FocusDirection.Next
                // Try each neighbour in walk order, skipping any that does not take focus; the first that does wins.
                for (offset in 1 until peers.size) {
                    // Kotlin's % keeps the dividend's sign, so the extra + size and second % wrap
                    // negatives. For example, self 0, offset 1, backward, size 3 gives (-1 % 3 +
                    // 3) % 3 = 2, the last region.
                    val peer = peers[((if (forward) self + offset else self - offset) % peers.size + peers.size) % peers.size]
                    if (peer.requester.requestFocus(entryDirection(forward))) return
                }
            }
            FocusDirection.Left, FocusDirection.Right, FocusDirection.Up, FocusDirection.Down -> {
                // Cancelling keeps arrow focus inside this scope. Tab is unaffected.
                if (!spatialExit) scope.cancelFocusChange()
            }
            else -> Unit
        }
    }

    /** Hands [direction] (Tab / shift+Tab) over this root scope's regions, first to last or last to first. */
    fun enterRoot(direction: FocusDirection) {
        if (direction != FocusDirection.Next && direction != FocusDirection.Previous) return
        val scope = node ?: return
        val root = regionsUnder(scope) ?: return
        val forward = direction == FocusDirection.Next
        // Previous walks from the last region, so shift+Tab enters at the end.
        for (region in if (forward) root else root.asReversed()) {
            if (region.requester.requestFocus(entryDirection(forward))) return
        }
    }

    /** The regions under the nearest enclosing root scope, or empty when there is none. */
    private fun rootRegions(): List<FocusScopeHandle> {
        val scope = node ?: return emptyList()
        if (!scope.isAttached) return emptyList()
        var enclosing: FocusScopeNode? = null
        // The lambda's result says whether to keep walking, so false at the first root ancestor
        // ends the walk with that root in enclosing.
        scope.traverseAncestors(FocusScopeTraverseKey) {
            val ancestor = it as FocusScopeNode
            if (ancestor.handle.isRoot) enclosing = ancestor
            // Stop at the first root ancestor.
            !ancestor.handle.isRoot
        }
        val found = enclosing
        return if (found != null) regionsUnder(found) ?: emptyList() else emptyList()
    }
}
