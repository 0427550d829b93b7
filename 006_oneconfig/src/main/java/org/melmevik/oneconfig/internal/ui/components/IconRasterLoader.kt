package org.melmevik.oneconfig.internal.ui.components

// Reads and decodes raster bytes, caching the decoded icon in IconBitmapCache. Any failure while
// reading or decoding yields null.
internal inline fun loadRasterIcon(read: () -> ByteArray?, key: String, lastModified: Long): RasterIcon? =
    runCatching { read()?.let(::decodeRasterIcon) }
        .getOrNull()
        ?.also { IconBitmapCache.put(key, lastModified, it) }
