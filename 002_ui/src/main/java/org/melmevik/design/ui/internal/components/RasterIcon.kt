package org.melmevik.design.ui.internal.components

import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap

/**
 * The private constructor means only this class can create instances.
 */
private class RasterIcon private constructor(
    val bitmap: ImageBitmap,
    val filterQuality: FilterQuality,
) {
}
