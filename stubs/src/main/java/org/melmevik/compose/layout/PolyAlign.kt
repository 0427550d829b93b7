// Replaces the render library org.melmevik.compose (not in the tree, not served): where a node sits in its
// parent: one of nine places, as fractions of the free space across ([x]) and down ([y]).
package org.melmevik.compose.layout

enum class PolyAlign(val x: Float, val y: Float) {
    TopLeft(0f, 0f), Top(0.5f, 0f), TopRight(1f, 0f),
    Left(0f, 0.5f), Center(0.5f, 0.5f), Right(1f, 0.5f),
    BottomLeft(0f, 1f), Bottom(0.5f, 1f), BottomRight(1f, 1f),
}
