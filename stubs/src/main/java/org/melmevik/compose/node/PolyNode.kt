// Replaces the render library org.melmevik.compose (not in the tree, not served): a node of the tree that
// node composables build. A node measures its own content, sizes itself from its style (or stacks its children
// in a column), and draws itself and then its children.
package org.melmevik.compose.node

import org.melmevik.compose.layout.PolySize
import org.melmevik.compose.render.RenderContext

open class PolyNode {
    /** The size a node asks for; [PolySize.Auto] fits its children. */
    class Style {
        var width: PolySize = PolySize.Auto
        var height: PolySize = PolySize.Auto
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
        width = (style.width as? PolySize.Px)?.value ?: children.maxOfOrNull { it.width } ?: 0f
        height = (style.height as? PolySize.Px)?.value ?: children.sumOf { it.height.toDouble() }.toFloat()
    }

    /** Places this node at ([x], [y]) and its children in a column below its top. */
    fun place(x: Float, y: Float) {
        this.x = x
        this.y = y
        var cy = y
        for (child in children) {
            child.place(x, cy)
            cy += child.height
        }
    }

    /** Draws this node, then its children. */
    fun draw(ctx: RenderContext) {
        render(ctx)
        for (child in children) child.draw(ctx)
    }
}
