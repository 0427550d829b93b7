/*
 * Pairs an image bitmap with the filter quality to draw it with, held as two read-only properties.
 */
package org.melmevik.design.ui.internal.components

import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap

/**
 * The constructor is private, so other code can create instances only through the companion's of
 * factory.
 */
internal class RasterIcon private constructor(
    val bitmap: ImageBitmap,
    val filterQuality: FilterQuality,
) {
    companion object {
        /** A raster icon drawing [bitmap] with [filterQuality]. */
        fun of(bitmap: ImageBitmap, filterQuality: FilterQuality): RasterIcon = RasterIcon(bitmap, filterQuality)
    }
}
