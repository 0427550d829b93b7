// Replaces the render library org.melmevik.compose (not in the tree, not served): a node's size on one axis.
package org.melmevik.compose.layout

sealed class PolySize {
    /** Sized to fit the node's children. */
    object Auto : PolySize()

    /** A fixed size in px. */
    data class Px(val value: Float) : PolySize()
}
