// Replaces the render library org.melmevik.compose (not in the tree, not served): the base of renderers that
// draw through the game's GPU pipeline: their shapes go out as triangle batches ([submit]) with textures made
// by [bitmapTexture]. In this replacement every shape is drawn by Skia, so a tessellator draws onto a recording
// Skia canvas (kept only for its side effects, e.g. a warm-up pass) and gets no batches.
package org.melmevik.compose.render

import org.jetbrains.skia.PictureRecorder
import org.jetbrains.skia.Rect

abstract class PolyTessellator : PolyRenderer(PictureRecorder().beginRecording(Rect.makeWH(MAX_SIZE, MAX_SIZE))) {
    /** The game's current frame, readable as the backdrop of glass: [texture] of [width] x [height], rows top-down or not. */
    class BackdropSource(val texture: Any, val width: Int, val height: Int, val topDown: Boolean)

    /** True for a renderer that never reaches the GPU. */
    open val cpuOnly: Boolean get() = false

    /** The texture handle of [bitmap] for [submit]. */
    abstract fun bitmapTexture(bitmap: PolyBitmap): Any

    /** One batch of triangles: [verts] x,y,u,v per vertex, [colors] ARGB per vertex, [bounds] their box. */
    abstract fun submit(texture: Any, premultiplied: Boolean, nearest: Boolean, verts: FloatArray, colors: IntArray, bounds: FloatArray)

    /** Where backdrop glass reads the game's frame from; null when it can't. */
    open fun backdropSource(): BackdropSource? = null

    companion object {
        private const val MAX_SIZE = 16384f

        /** The size of a layer's offscreen target at [level] for [size] px: halved per level, at least 1. */
        @JvmStatic
        fun layerTargetSize(level: Int, size: Int): Int = (size shr level).coerceAtLeast(1)
    }
}

/** A renderer whose drawing can be captured ([mark], [since]) and replayed later ([append]) while [valid]. */
interface CapturingRenderer {
    fun mark(): Any

    fun since(mark: Any): Any

    fun valid(captured: Any): Boolean

    fun append(captured: Any)
}

/** The pages of the library's glyph atlas, for GPU renderers that upload them. Skia draws text itself, so the atlas stays one empty page. */
object PolyGlyphPage {
    class Page(val bitmap: PolyBitmap)

    @JvmStatic
    val pages: List<Page> = listOf(Page(PolyBitmap(1, 1, ByteArray(4))))
}
