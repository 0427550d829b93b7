// Replaces the render library org.melmevik.compose (not in the tree, not served): a node of a retained drawing
// tree (HUD text and the like). A node states its size in [style] in [measureContent]; its host then places it
// ([x], [y], [width], [height]) and calls [render] each frame.
package org.melmevik.compose.node

import org.melmevik.compose.layout.PolySize
import org.melmevik.compose.render.RenderContext

open class PolyNode {
    class Style {
        var width: PolySize = PolySize.Auto
        var height: PolySize = PolySize.Auto
    }

    val style = Style()

    var x = 0f
    var y = 0f
    var width = 0f
    var height = 0f

    /** Sets [style]'s width and height from the content. */
    open fun measureContent() {}

    /** Draws the node at [x], [y]. */
    open fun render(ctx: RenderContext) {}
}
