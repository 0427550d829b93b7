package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.graphics.ImageBitmap

/** Cached decoded image plus a rough estimate of its decoded memory footprint. */
internal class KitImageCacheEntry(val bitmap: ImageBitmap, val bytes: Long)
