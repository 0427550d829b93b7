package org.melmevik.design.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.melmevik.compose.render.PolyBitmap
import org.melmevik.design.ui.ExperimentalDesignUiApi
import java.nio.file.Files
import java.nio.file.Path

private const val CHANGE_CHECK_MILLIS = 3_000L

/** Decodes an image file (see [decode] for supported formats). `null` if missing, too large, or undecodable. */
@ExperimentalDesignUiApi
fun PolyBitmap.Companion.fromFile(path: Path, maxBytes: Long = 16L * 1024 * 1024): PolyBitmap? =
    runCatching { if (Files.isRegularFile(path) && Files.size(path) <= maxBytes) decode(Files.readAllBytes(path)) else null }
        .getOrNull()

/**
 * A Compose [ImageBitmap] from a file on disk, cached through [ImageCache] and kept in sync with the file. The file's
 * modification time is checked periodically, and the image is reloaded only when it changes. A missing or unreadable
 * file yields `null`; the caller can then draw a placeholder.
 */
@ExperimentalDesignUiApi
@Composable
fun rememberImageBitmap(path: Path, maxWidth: Int): ImageBitmap? {
    // Normalised so different spellings of one file share a cache entry and don't restart the
    // producer below.
    val key = remember(path) { path.toAbsolutePath().normalize() }
    // Widths below 1 become 1, e.g. 0 loads at width 1.
    val cappedWidth = maxWidth.coerceAtLeast(1)
    // Seeded from the cache so an already loaded image shows on the first frame; the loop restarts
    // when the key or width changes.
    return produceState(ImageCache.peek(key, cappedWidth), key, cappedWidth) {
        var seenModified: Long? = null
        while (true) {
            val modified = withContext(Dispatchers.IO) { modifiedTime(key) }
            if (modified == null) {
                value = null
                // Cleared so a file that reappears with the same modification time still reloads.
                seenModified = null
            } else if (modified != seenModified) {
                // The modification time is part of the cache key, so an edited file gets a new
                // entry instead of the stale image.
                value = ImageCache.load(ImageCacheKey(key, cappedWidth, modified))
                seenModified = modified
            }
            delay(CHANGE_CHECK_MILLIS)
        }
    }.value
}

private fun modifiedTime(path: Path): Long? =
    runCatching { if (Files.isRegularFile(path)) Files.getLastModifiedTime(path).toMillis() else null }.getOrNull()
