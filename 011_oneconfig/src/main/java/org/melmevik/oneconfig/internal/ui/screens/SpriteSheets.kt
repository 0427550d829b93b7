package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.ui.graphics.ImageBitmap
import java.io.ByteArrayInputStream
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import org.melmevik.compose.backend.asComposeImageBitmap
import org.melmevik.compose.render.PolyBitmap

/**
 * Loads sprite-sheet / icon images into memory once per (process, path).
 *
 * Resilient against failures: a missing or broken image is cached as null
 * and paints nothing, never taking a screen down over a decorative icon.
 */
internal object SpriteSheets {
    /**
     * Wraps the bitmap so a failed load can be cached; ConcurrentHashMap rejects null values.
     */
    private class Entry(val bitmap: ImageBitmap?)

    private val cache = ConcurrentHashMap<String, Entry>()

    /** The cached sheet for [path], or null when it hasn't been decoded yet. A
     *  cache miss kicks nothing off on its own. */
    fun peek(path: String): ImageBitmap? = cache[path]?.bitmap

    fun load(path: String, loader: ClassLoader?): ImageBitmap? {
        cache[path]?.let { return it.bitmap }
        // Any read or decode failure becomes a cached null, so that path is never retried.
        val bitmap = runCatching {
            read(path, loader)?.let(::decode)
        }.getOrNull()
        val entry = Entry(bitmap)
        // Two threads may decode the same path at once; the first stored entry wins, so every
        // caller gets the same bitmap.
        return (cache.putIfAbsent(path, entry) ?: entry).bitmap
    }

    private fun read(path: String, loader: ClassLoader?): ByteArray? {
        val file = File(path)
        if (file.isAbsolute && file.isFile) return file.readBytes()
        // ClassLoader names take no leading slash; Class.getResourceAsStream needs one to resolve
        // from the root rather than this package.
        val stream = loader?.getResourceAsStream(path.removePrefix("/"))
            ?: SpriteSheets::class.java.getResourceAsStream(if (path.startsWith("/")) path else "/$path")
        return stream?.use { it.readBytes() }
    }

    /**
     * Decode raw image bytes into an [ImageBitmap]. Tries AWT ImageIO first,
     * then falls back to [PolyBitmap.decode] + [asComposeImageBitmap] for
     * formats ImageIO can't read.
     */
    private fun decode(bytes: ByteArray): ImageBitmap? {
        val buffered = runCatching { ImageIO.read(ByteArrayInputStream(bytes)) }.getOrNull()
        return if (buffered != null) {
            asComposeImageBitmap(PolyBitmap.fromAwt(buffered))
        } else {
            PolyBitmap.decode(bytes)?.let { asComposeImageBitmap(it) }
        }
    }
}
