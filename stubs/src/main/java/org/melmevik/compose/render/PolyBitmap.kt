// Replaces the render library org.melmevik.compose (not in the tree, not served): images, handed on to
// ImageIO, with TwelveMonkeys' served WebP and ICO readers.
package org.melmevik.compose.render

import com.twelvemonkeys.imageio.plugins.bmp.ICOImageReaderSpi
import com.twelvemonkeys.imageio.plugins.webp.WebPImageReaderSpi
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.IOException
import javax.imageio.ImageIO
import javax.imageio.spi.IIORegistry

/** A decoded image: [width] x [height] pixels, [pixels] holding 4 bytes (R, G, B, A) per pixel, row by row. */
class PolyBitmap(val width: Int, val height: Int, val pixels: ByteArray) {
    init {
        require(width >= 0 && height >= 0 && pixels.size >= width * height * 4) { "Bitmap data too short for ${width}x$height" }
    }

    /** The pixels as packed ARGB ints, row by row. */
    fun argb(): IntArray = IntArray(width * height) { i ->
        val o = i * 4
        (pixels[o + 3].toInt() and 0xFF shl 24) or (pixels[o].toInt() and 0xFF shl 16) or
            (pixels[o + 1].toInt() and 0xFF shl 8) or (pixels[o + 2].toInt() and 0xFF)
    }

    companion object {
        /** Registers the WebP and ICO image readers with ImageIO, whichever class loader loaded this library. */
        @JvmStatic
        fun registerImageReaders() {
            val registry = IIORegistry.getDefaultInstance()
            registry.registerServiceProvider(WebPImageReaderSpi())
            registry.registerServiceProvider(ICOImageReaderSpi())
        }

        /** Decodes an image file's bytes (any format ImageIO reads: PNG, JPEG, GIF, BMP, WebP, ICO). */
        @JvmStatic
        fun decode(bytes: ByteArray): PolyBitmap {
            val image = ImageIO.read(ByteArrayInputStream(bytes)) ?: throw IOException("Not an image this library can read")
            return fromAwt(image)
        }

        @JvmStatic
        fun fromAwt(image: BufferedImage): PolyBitmap {
            val w = image.width
            val h = image.height
            val argb = image.getRGB(0, 0, w, h, null, 0, w)
            val out = ByteArray(w * h * 4)
            for (i in argb.indices) {
                val c = argb[i]
                val o = i * 4
                out[o] = (c shr 16).toByte()
                out[o + 1] = (c shr 8).toByte()
                out[o + 2] = c.toByte()
                out[o + 3] = (c ushr 24).toByte()
            }
            return PolyBitmap(w, h, out)
        }
    }
}
