// Replaces the render library org.melmevik.compose (not in the tree, not served): the Skia image of each
// PolyBitmap, made once and kept while the bitmap lives.
package org.melmevik.compose.render

import java.util.Collections
import java.util.WeakHashMap
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.Image
import org.jetbrains.skia.ImageInfo

internal object PolyImages {
    private val images: MutableMap<PolyBitmap, Image> = Collections.synchronizedMap(WeakHashMap())

    fun skia(bitmap: PolyBitmap): Image = images.getOrPut(bitmap) {
        Image.makeRaster(
            ImageInfo(bitmap.width, bitmap.height, ColorType.RGBA_8888, ColorAlphaType.UNPREMUL),
            bitmap.pixels,
            bitmap.width * 4,
        )
    }
}
