package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.asComposeImageBitmap
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt
import org.jetbrains.skia.Bitmap
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ImageInfo

/**
 * A drop shadow baked once: the rectangle [left]..[right] x [top]..[bottom] blurred by a Gaussian of
 * standard deviation [blur], in [color].
 */
internal data class ShadowBake(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
    val blur: Float,
    val color: Color,
) {
    /** The shadow's coverage (0 to 1) at ([x], [y]): the blurred rectangle, separable in x and y. */
    fun alphaAt(x: Float, y: Float): Float {
        if (blur <= 0f) return if (x in left..right && y in top..bottom) 1f else 0f
        val s = blur * SQRT2
        val ax = 0.5f * (erf((x - left) / s) - erf((x - right) / s))
        val ay = 0.5f * (erf((y - top) / s) - erf((y - bottom) / s))
        return (ax * ay).coerceIn(0f, 1f)
    }

    /** Paints the shadow into [bounds] of [scope], pixel by pixel. */
    fun draw(scope: DrawScope, bounds: Rect) {
        val w = ceil(bounds.width).toInt()
        val h = ceil(bounds.height).toInt()
        if (w <= 0 || h <= 0) return
        val coverage = GlowLayersDraw1(this)
        val pixels = ByteArray(w * h * 4)
        val argb = color.toArgb()
        val r = (argb shr 16) and 0xFF
        val g = (argb shr 8) and 0xFF
        val b = argb and 0xFF
        for (py in 0 until h) {
            for (px in 0 until w) {
                val a = coverage(bounds.left + px + 0.5f, bounds.top + py + 0.5f) * color.alpha
                val o = (py * w + px) * 4
                // Premultiplied RGBA.
                pixels[o] = (r * a).roundToInt().toByte()
                pixels[o + 1] = (g * a).roundToInt().toByte()
                pixels[o + 2] = (b * a).roundToInt().toByte()
                pixels[o + 3] = (255 * a).roundToInt().toByte()
            }
        }
        val bitmap = Bitmap()
        bitmap.allocPixels(ImageInfo.makeN32(w, h, ColorAlphaType.PREMUL).withColorType(org.jetbrains.skia.ColorType.RGBA_8888))
        bitmap.installPixels(pixels)
        scope.drawImage(bitmap.asComposeImageBitmap(), dstOffset = IntOffset(bounds.left.roundToInt(), bounds.top.roundToInt()))
    }

    private companion object {
        const val SQRT2 = 1.4142135f
    }
}

/** A layer baked into a bitmap once and drawn from it until its key changes. */
internal class BakedLayer {
    private var key: Any? = null
    private var image: ImageBitmap? = null

    /**
     * The layer for [key]: the column [x0]..[x1] of a [w] x [h] area, baked by [bake] (which draws in
     * the area's coordinates and gets the column's bounds) when the key is new.
     */
    fun get(key: Any, w: Float, h: Float, x0: Float, x1: Float, color: Color, bake: DrawScope.(Rect) -> Unit): ImageBitmap {
        val cached = image
        if (cached != null && key == this.key) return cached
        val width = max(1, (x1 - x0).roundToInt())
        val height = max(1, h.roundToInt())
        val bitmap = ImageBitmap(width, height)
        CanvasDrawScope().draw(Density(1f), LayoutDirection.Ltr, Canvas(bitmap), Size(width.toFloat(), height.toFloat())) {
            translate(-x0, 0f) { bake(Rect(x0, 0f, x1, h)) }
        }
        this.key = key
        image = bitmap
        return bitmap
    }
}
