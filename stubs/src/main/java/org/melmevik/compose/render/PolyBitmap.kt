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

    companion object {
        /** Registers the WebP and ICO image readers with ImageIO, whichever class loader loaded this library. */
        @JvmStatic
        fun registerImageReaders() {
            val registry = IIORegistry.getDefaultInstance()
            registry.registerServiceProvider(WebPImageReaderSpi())
            registry.registerServiceProvider(ICOImageReaderSpi())
        }

        private val readers by lazy { registerImageReaders() }

        /** Decodes an image file's bytes (PNG, JPEG, GIF, BMP, WebP, ICO); null when they are no image it reads. */
        @JvmStatic
        fun decode(bytes: ByteArray): PolyBitmap? {
            readers
            val image = try {
                ImageIO.read(ByteArrayInputStream(bytes))
            } catch (e: IOException) {
                null
            }
            return image?.let(::fromAwt)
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
