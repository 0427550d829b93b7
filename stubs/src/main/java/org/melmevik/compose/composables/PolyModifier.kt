// Replaces the render library org.melmevik.compose (not in the tree, not served): modifiers of the library's node
// composables (NodeColumn, NodeCanvas, ...): where a node sits in its parent, its margin and its size, in GUI
// pixels.
package org.melmevik.compose.composables

import org.melmevik.compose.layout.PolyAlign

/** A chain of node modifiers; the companion is the empty chain. */
open class PolyModifier internal constructor(internal val elements: List<Element>) {
    internal sealed class Element {
        data class Align(val align: PolyAlign) : Element()
        data class Margin(val all: Float) : Element()
        data class Size(val width: Float, val height: Float) : Element()
    }

    internal fun then(element: Element): PolyModifier = PolyModifier(elements + element)

    companion object : PolyModifier(emptyList())
}

/** Places the node at [align] within the space its parent gives it. */
fun PolyModifier.align(align: PolyAlign): PolyModifier = then(PolyModifier.Element.Align(align))

/** Keeps [all] GUI pixels free around the node. */
fun PolyModifier.margin(all: Float): PolyModifier = then(PolyModifier.Element.Margin(all))

/** Makes the node [width] x [height] GUI pixels. */
fun PolyModifier.size(width: Float, height: Float): PolyModifier = then(PolyModifier.Element.Size(width, height))
