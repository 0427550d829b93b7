// Replaces the render library org.melmevik.compose (not in the tree, not served): applies a composition's
// changes to a tree of PolyNodes.
package org.melmevik.compose.node

import androidx.compose.runtime.AbstractApplier

class NodeApplier(root: PolyNode) : AbstractApplier<PolyNode>(root) {
    override fun insertTopDown(index: Int, instance: PolyNode) {}

    override fun insertBottomUp(index: Int, instance: PolyNode) {
        current.children.add(index, instance)
    }

    override fun remove(index: Int, count: Int) {
        current.children.subList(index, index + count).clear()
    }

    override fun move(from: Int, to: Int, count: Int) {
        val list = current.children
        val dest = if (from > to) to else to - count
        val moved = list.subList(from, from + count).toList()
        list.subList(from, from + count).clear()
        list.addAll(dest, moved)
    }

    override fun onClear() {
        root.children.clear()
    }
}
