// Replaces the render library org.melmevik.compose (not in the tree, not served): the bridge between Compose
// and the Poly renderer. Compose Desktop draws with Skia, so a Compose canvas here is a Skia canvas, which a
// PolyRenderer draws on directly.
package org.melmevik.compose.backend

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asComposeCanvas
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toComposeImageBitmap
import org.melmevik.compose.render.PolyBitmap
import org.melmevik.compose.render.PolyImages
import org.melmevik.compose.render.PolyRenderer
import org.melmevik.compose.render.RenderContext

/**
 * A Compose canvas that can also take Poly renderer operations. Compose Desktop only draws on its own Skia canvas
 * class, so no canvas Compose hands out here is one: code that draws only through [polyOp] draws nothing, and
 * [drawPoly] reaches the renderer on any canvas.
 */
interface PolyDrawCanvas : Canvas {
    val renderer: PolyRenderer

    /** Runs [block] with a render context drawing on this canvas. */
    fun polyOp(block: (RenderContext) -> Unit) = block(RenderContext(renderer))
}

/** A Compose canvas over [renderer]: what Compose draws on it goes to the renderer's Skia canvas. */
fun PolyCanvas(renderer: PolyRenderer): Canvas = renderer.canvas.asComposeCanvas()

/** Setup of the Compose side of the library. */
object PolyCompose {
    /** Registers the image readers the library decodes with; safe to call more than once. */
    @JvmStatic
    fun install() {
        if (!installed) {
            installed = true
            PolyBitmap.registerImageReaders()
        }
    }

    @Volatile
    private var installed = false
}

/**
 * Frosted glass on [scope]: the backdrop under the rounded box of [size] and [radius] blurred, at [alpha]. The
 * edge [band] with its [refraction] (a bending of the backdrop near the rim) is shown as a faint light rim.
 */
fun drawBackdropGlass(scope: DrawScope, size: Size, radius: Float, band: Float, refraction: Float, alpha: Float) {
    if (alpha <= 0f) return
    scope.drawPoly { ctx ->
        val r = ctx.renderer
        r.save()
        r.clipRRect(0f, 0f, size.width, size.height, radius)
        r.backdrop(0f, 0f, size.width, size.height, alpha)
        if (band > 0f && refraction > 0f) {
            val rim = ((refraction.coerceAtMost(1f) * 0.25f * alpha) * 255).toInt() shl 24 or 0xFFFFFF
            r.rectOutline(0f, 0f, size.width, size.height, rim, radius, band.coerceAtMost(2f))
        }
        r.restore()
    }
}

/** Runs [block] with a render context drawing on this scope's canvas, in its current transform and clip. */
fun DrawScope.drawPoly(block: (RenderContext) -> Unit) {
    val canvas = drawContext.canvas
    if (canvas is PolyDrawCanvas) canvas.polyOp(block) else block(RenderContext(PolyRenderer(canvas.nativeCanvas)))
}

/** [drawPoly] on [scope]. */
@JvmName("drawPolyOn")
fun drawPoly(scope: DrawScope, block: (RenderContext) -> Unit) = scope.drawPoly(block)

/** The bitmap as a Compose image. */
fun PolyBitmap.asComposeImageBitmap(): ImageBitmap = PolyImages.skia(this).toComposeImageBitmap()

@JvmName("composeImageBitmapOf")
fun asComposeImageBitmap(bitmap: PolyBitmap): ImageBitmap = bitmap.asComposeImageBitmap()

/** A Compose image made from a Poly bitmap. */
typealias PolyImageBitmap = ImageBitmap

fun PolyImageBitmap(bitmap: PolyBitmap): PolyImageBitmap = bitmap.asComposeImageBitmap()
