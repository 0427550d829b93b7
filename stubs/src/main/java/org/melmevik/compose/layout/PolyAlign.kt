// Replaces the render library org.melmevik.compose (not in the tree, not served): the nine points a node
// can be aligned to.
package org.melmevik.compose.layout

enum class PolyAlign {
    TopLeft, Top, TopRight, Left, Center, Right, BottomLeft, Bottom, BottomRight;

    /** Where along x this point lies: 0 left, 0.5 centre, 1 right. */
    val fractionX: Float get() = (ordinal % 3) / 2f

    /** Where along y this point lies: 0 top, 0.5 centre, 1 bottom. */
    val fractionY: Float get() = (ordinal / 3) / 2f
}
