// Replaces the render library org.melmevik.compose (not in the tree, not served): a node's size along one axis.
package org.melmevik.compose.layout

sealed class PolySize {
    /** As large as the node's content. */
    object Auto : PolySize()

    /** [value] GUI pixels. */
    data class Px(val value: Float) : PolySize()
}
