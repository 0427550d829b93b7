// Replaces the render library org.melmevik.compose (not in the tree, not served): the node composables, which
// build a tree of PolyNodes (laid out and drawn through a RenderContext by a NodeScene): a column of nodes, and a
// canvas node drawn with a RenderContext. Sizes are in GUI pixels.
package org.melmevik.compose.composables

import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import org.melmevik.compose.layout.PolySize
import org.melmevik.compose.node.PolyNode
import org.melmevik.compose.render.RenderContext

/** Applies the modifier chain to [node]'s style: its alignment in the parent, margin and fixed size. */
internal fun PolyModifier.applyTo(node: PolyNode) {
    for (e in elements) when (e) {
        is PolyModifier.Element.Align -> node.style.align = e.align
        is PolyModifier.Element.Margin -> node.style.margin = e.all
        is PolyModifier.Element.Size -> {
            node.style.width = PolySize.Px(e.width)
            node.style.height = PolySize.Px(e.height)
        }
    }
}

/** Its children top to bottom, [spacing] GUI pixels apart. */
@Composable
fun NodeColumn(spacing: Float = 0f, modifier: PolyModifier = PolyModifier, content: @Composable () -> Unit) {
    ComposeNode<PolyNode, Applier<Any>>(::PolyNode, {
        set(spacing) { style.spacing = it }
        set(modifier) { it.applyTo(this) }
    }, content)
}

private class CanvasNode : PolyNode() {
    var draw: RenderContext.(x: Float, y: Float, width: Float, height: Float) -> Unit = { _, _, _, _ -> }

    override fun render(ctx: RenderContext) = ctx.draw(x, y, width, height)
}

/** A node drawn by [draw] with its box (x, y, width, height) in GUI pixels; give it a size through [modifier]. */
@Composable
fun NodeCanvas(modifier: PolyModifier = PolyModifier, draw: RenderContext.(x: Float, y: Float, width: Float, height: Float) -> Unit) {
    ComposeNode<CanvasNode, Applier<Any>>(::CanvasNode, {
        set(modifier) { it.applyTo(this) }
        set(draw) { this.draw = it }
    })
}
