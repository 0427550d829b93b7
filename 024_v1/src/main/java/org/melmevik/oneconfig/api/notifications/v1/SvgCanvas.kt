package org.melmevik.oneconfig.api.notifications.v1

import org.jetbrains.skia.Bitmap
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.Data
import org.jetbrains.skia.ImageInfo
import org.jetbrains.skia.Rect
import org.jetbrains.skia.Surface
import org.jetbrains.skia.svg.SVGDOM
import org.jetbrains.skia.svg.SVGLength
import org.jetbrains.skia.svg.SVGLengthUnit
import org.melmevik.compose.render.PolyBitmap

/** Draws SVG documents into bitmaps, through Skia's SVG renderer. */
internal object SvgCanvas {
    /**
     * Draws [svg] fitted and centred in a [size] x [size] bitmap. With a [tint] (ARGB), every drawn pixel takes
     * the tint's colour and keeps its coverage as alpha (times the tint's alpha), so the icon becomes a mask.
     * Throws [IllegalArgumentException] when [svg] is not an SVG document.
     */
    fun rasterize(svg: String, size: Int, tint: Int?): PolyBitmap {
        val dom = SVGDOM(Data.makeFromBytes(svg.toByteArray(Charsets.UTF_8)))
        val root = dom.root ?: throw IllegalArgumentException("Not an SVG document")
        // The document's own box (its viewBox, else its width and height) is scaled to the bitmap.
        if (root.viewBox == null) root.viewBox = Rect.makeWH(root.width.value, root.height.value)
        root.width = SVGLength(100f, SVGLengthUnit.PERCENTAGE)
        root.height = SVGLength(100f, SVGLengthUnit.PERCENTAGE)
        dom.setContainerSize(size.toFloat(), size.toFloat())

        val info = ImageInfo(size, size, ColorType.RGBA_8888, ColorAlphaType.UNPREMUL)
        val pixels = Surface.makeRasterN32Premul(size, size).use { surface ->
            dom.render(surface.canvas)
            Bitmap().use { bitmap ->
                bitmap.allocPixels(info)
                surface.readPixels(bitmap, 0, 0)
                bitmap.readPixels(info, size * 4, 0, 0) ?: throw IllegalStateException("Cannot read the drawn SVG")
            }
        }
        if (tint != null) {
            val tintAlpha = tint ushr 24
            for (o in pixels.indices step 4) {
                pixels[o] = (tint shr 16).toByte()
                pixels[o + 1] = (tint shr 8).toByte()
                pixels[o + 2] = tint.toByte()
                pixels[o + 3] = ((pixels[o + 3].toInt() and 0xFF) * tintAlpha / 255).toByte()
            }
        }
        return PolyBitmap(size, size, pixels)
    }
}
