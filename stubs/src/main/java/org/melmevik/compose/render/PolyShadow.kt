// Replaces the render library org.melmevik.compose (not in the tree, not served): a drop shadow's look.
package org.melmevik.compose.render

/** A shadow of [color], blurred by [blur] px, grown by [spread] px and moved by ([offsetX], [offsetY]). */
data class PolyShadow(
    val color: PolyColor,
    val blur: Float,
    val spread: Float = 0f,
    val offsetX: Float = 0f,
    val offsetY: Float = 0f,
)
