// Replaces the render library org.melmevik.compose (not in the tree, not served): modifiers of the library's node
// composables (NodeColumn, NodeCanvas, ...): where a node sits in its parent, its margin and its size, in GUI
// pixels (dp). The node composables are ordinary Compose layouts, so they work in any Compose scene.
package org.melmevik.compose.composables

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.compose.layout.PolyAlign

/** A chain of node modifiers; the companion is the empty chain. */
open class PolyModifier internal constructor(internal val elements: List<Element>) {
    internal sealed class Element {
        data class Align(val align: PolyAlign) : Element()
        data class Margin(val left: Float, val top: Float, val right: Float, val bottom: Float) : Element()
        data class Size(val width: Float, val height: Float) : Element()
    }

    internal fun then(element: Element): PolyModifier = PolyModifier(elements + element)

    /** The same as a Compose modifier, applied in order (an outer margin before an inner size). */
    internal fun toModifier(): Modifier = elements.fold(Modifier as Modifier) { m, e ->
        when (e) {
            is Element.Align -> m.wrapContentSize(BiasAlignment(e.align.x * 2f - 1f, e.align.y * 2f - 1f))
            is Element.Margin -> m.padding(e.left.dp, e.top.dp, e.right.dp, e.bottom.dp)
            is Element.Size -> m.requiredSize(e.width.dp, e.height.dp)
        }
    }

    companion object : PolyModifier(emptyList())
}

/** Places the node at [align] within the space its parent gives it. */
fun PolyModifier.align(align: PolyAlign): PolyModifier = then(PolyModifier.Element.Align(align))

/** Keeps [all] GUI pixels free around the node. */
fun PolyModifier.margin(all: Float): PolyModifier = then(PolyModifier.Element.Margin(all, all, all, all))

/** Makes the node [width] x [height] GUI pixels. */
fun PolyModifier.size(width: Float, height: Float): PolyModifier = then(PolyModifier.Element.Size(width, height))
