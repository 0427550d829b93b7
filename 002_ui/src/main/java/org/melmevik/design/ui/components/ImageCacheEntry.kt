/*
 * Pairs a cached bitmap with its byte cost (width × height × 4), which ImageCache sums against
 * MAX_BYTES.
 */
package org.melmevik.design.ui.components

import androidx.compose.ui.graphics.ImageBitmap

internal class ImageCacheEntry(val bitmap: ImageBitmap, val bytes: Long)
