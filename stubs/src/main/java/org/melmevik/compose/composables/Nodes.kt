// Replaces the render library org.melmevik.compose (not in the tree, not served): the node composables: a column
// of nodes, and a canvas node drawn with a RenderContext.
package org.melmevik.compose.composables

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import org.melmevik.compose.backend.drawPoly
import org.melmevik.compose.render.RenderContext

/** Its children top to bottom, [spacing] GUI pixels apart, right-aligned when the column itself is aligned right. */
@Composable
fun NodeColumn(spacing: Float = 0f, modifier: PolyModifier = PolyModifier, content: @Composable () -> Unit) {
    val end = modifier.elements.lastOrNull { it is PolyModifier.Element.Align }
        ?.let { (it as PolyModifier.Element.Align).align.x >= 1f } ?: false
    Column(
        modifier.toModifier(),
        verticalArrangement = Arrangement.spacedBy(spacing.dp),
        horizontalAlignment = if (end) androidx.compose.ui.Alignment.End else androidx.compose.ui.Alignment.Start,
    ) { content() }
}

/** A node drawn by [draw] with its box (x, y, width, height) in GUI pixels; give it a size through [modifier]. */
@Composable
fun NodeCanvas(modifier: PolyModifier = PolyModifier, draw: RenderContext.(x: Float, y: Float, width: Float, height: Float) -> Unit) {
    Canvas(modifier.toModifier()) {
        val w = size.width / density
        val h = size.height / density
        drawPoly { ctx ->
            ctx.renderer.save()
            ctx.renderer.scale(density, density)
            ctx.draw(0f, 0f, w, h)
            ctx.renderer.restore()
        }
    }
}
