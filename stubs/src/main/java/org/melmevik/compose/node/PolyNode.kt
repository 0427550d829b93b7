// Replaces the render library org.melmevik.compose (not in the tree, not served): a node of the tree that
// node composables build. A node measures its own content, sizes itself from its style (or stacks its children
// in a column, [Style.spacing] apart, inside its [Style.margin]; a child with an [Style.align] sits at that point of
// the node instead), and draws itself and then its children.
package org.melmevik.compose.node

import org.melmevik.compose.layout.PolyAlign
import org.melmevik.compose.layout.PolySize
import org.melmevik.compose.render.RenderContext

open class PolyNode {
    /** The size a node asks for; [PolySize.Auto] fits its children. */
    class Style {
        var width: PolySize = PolySize.Auto
        var height: PolySize = PolySize.Auto

        /** Where the node sits in its parent's box, or null to be stacked in the parent's column. */
        var align: PolyAlign? = null

        /** Space around the node's content, inside its size. */
        var margin: Float = 0f

        /** Space between stacked children. */
        var spacing: Float = 0f
    }

    val style = Style()
    val children: MutableList<PolyNode> = ArrayList()

    var x: Float = 0f
    var y: Float = 0f
    var width: Float = 0f
    var height: Float = 0f

    /** Measures this node's own content, setting [style] sizes where it has any. */
    open fun measureContent() {}

    /** Draws this node's own content at ([x], [y]). */
    open fun render(ctx: RenderContext) {}

    /** Measures the children, then this node. */
    fun measure() {
        for (child in children) child.measure()
        measureContent()
        val stacked = children.filter { it.style.align == null }
        val m = style.margin * 2
        width = (style.width as? PolySize.Px)?.value ?: ((stacked.maxOfOrNull { it.width } ?: 0f) + m)
        height = (style.height as? PolySize.Px)?.value
            ?: (stacked.sumOf { it.height.toDouble() }.toFloat() + style.spacing * (stacked.size - 1).coerceAtLeast(0) + m)
    }

    /** Places this node at ([x], [y]) and its children in a column below its top. */
    fun place(x: Float, y: Float) {
        this.x = x
        this.y = y
        var cy = y + style.margin
        for (child in children) {
            val align = child.style.align
            if (align != null) {
                child.place(x + (width - child.width) * align.x, y + (height - child.height) * align.y)
            } else {
                child.place(x + style.margin, cy)
                cy += child.height + style.spacing
            }
        }
    }

    /** Draws this node, then its children. */
    fun draw(ctx: RenderContext) {
        render(ctx)
        for (child in children) child.draw(ctx)
    }
}
