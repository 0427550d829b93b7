// Replaces the render library org.melmevik.compose (not in the tree, not served): an offscreen image the game
// draws into ([render], into [renderTarget]) and the UI shows ([blit]). Here it is a Skia raster surface, and
// the game's render target stands for that surface.
package org.melmevik.compose.minecraft.canvas

import com.mojang.blaze3d.pipeline.RenderTarget
import org.jetbrains.skia.Rect
import org.melmevik.compose.render.RenderContext

class PolyOffscreen(width: Int, height: Int) : AutoCloseable {
    /** The game's render target drawing into this offscreen; null once closed. */
    var renderTarget: RenderTarget? = RenderTarget(width, height)
        private set

    /** Whether something was rendered since the offscreen was made or resized. */
    var hasContent = false
        private set

    fun resize(width: Int, height: Int) {
        val target = renderTarget ?: return
        if (target.width == width && target.height == height) return
        renderTarget = RenderTarget(width, height).also { target.destroyBuffers() }
        hasContent = false
    }

    /** Runs [block] with the render target cleared and bound for drawing. */
    fun render(block: () -> Unit) {
        val target = renderTarget ?: return
        target.surface?.canvas?.clear(0)
        block()
        hasContent = true
    }

    /** Draws the offscreen's image into the box. */
    fun blit(ctx: RenderContext, x: Float, y: Float, width: Float, height: Float) {
        val target = renderTarget ?: return
        if (!hasContent) return
        target.surface?.makeImageSnapshot()?.use { image ->
            ctx.renderer.canvas.drawImageRect(image, Rect.makeXYWH(x, y, width, height))
        }
    }

    override fun close() {
        renderTarget?.destroyBuffers()
        renderTarget = null
        hasContent = false
    }
}
