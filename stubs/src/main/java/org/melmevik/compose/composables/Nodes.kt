// Replaces the render library org.melmevik.compose (not in the tree, not served): node composables, which build
// a tree of PolyNodes (drawn through a RenderContext), and the modifier that lays a node out. Sizes are in
// GUI pixels.
package org.melmevik.compose.composables

import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import org.melmevik.compose.layout.PolyAlign
import org.melmevik.compose.node.PolyNode

/** How a node is laid out: where it sits in its parent ([alignment], or stacked when null) and the space around it. */
open class PolyModifier internal constructor(val alignment: PolyAlign?, val margin: Float) {
    /** The empty modifier, to start a chain from. */
    companion object : PolyModifier(null, 0f)

    internal fun applyTo(node: PolyNode) {
        node.style.align = alignment
        node.style.margin = margin
    }
}

fun PolyModifier.align(align: PolyAlign): PolyModifier = PolyModifier(align, margin)

/** [margin] of space on every side of the node's content. */
fun PolyModifier.margin(margin: Float): PolyModifier = PolyModifier(alignment, margin)

/** A column of nodes, [spacing] apart. */
@Composable
fun NodeColumn(spacing: Float = 0f, modifier: PolyModifier = PolyModifier, content: @Composable () -> Unit) {
    ComposeNode<PolyNode, Applier<Any>>(::PolyNode, {
        set(spacing) { style.spacing = it }
        set(modifier) { it.applyTo(this) }
    }, content)
}
