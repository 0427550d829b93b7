package org.melmevik.oneconfig.internal.ui.compose.impls

import org.melmevik.compose.render.PolyBitmap
import org.melmevik.compose.render.PolyRenderer
import org.melmevik.compose.render.PolyTessellator

/**
 * A CPU-only [PolyTessellator] that tessellates but never draws: [submit] is a no-op and [bitmapTexture] hands back the bitmap itself.
 */
private class WarmRenderer : PolyTessellator() {
    override val cpuOnly: Boolean get() = true
    /**
     * Runs the draw block at once, on the calling thread, against this renderer.
     */
    override fun live(draw: (PolyRenderer) -> Unit) = draw(this)
    /**
     * The bitmap itself serves as the texture handle, so nothing is uploaded.
     */
    override fun bitmapTexture(bitmap: PolyBitmap): Any = bitmap
    override fun submit(
        texture: Any, premultiplied: Boolean, nearest: Boolean,
        verts: FloatArray, colors: IntArray, bounds: FloatArray,
    ) {
        // no-op: nothing is drawn
    }
}
