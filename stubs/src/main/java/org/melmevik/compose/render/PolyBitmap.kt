// Replaces the render library org.melmevik.compose (not in the tree, not served): images, handed on to
// ImageIO, with TwelveMonkeys' served WebP and ICO readers.
package org.melmevik.compose.render

import com.twelvemonkeys.imageio.plugins.bmp.ICOImageReaderSpi
import com.twelvemonkeys.imageio.plugins.webp.WebPImageReaderSpi
import javax.imageio.spi.IIORegistry

class PolyBitmap private constructor() {
    companion object {
        /** Registers the WebP and ICO image readers with ImageIO, whichever class loader loaded this library. */
        @JvmStatic
        fun registerImageReaders() {
            val registry = IIORegistry.getDefaultInstance()
            registry.registerServiceProvider(WebPImageReaderSpi())
            registry.registerServiceProvider(ICOImageReaderSpi())
        }
    }
}
