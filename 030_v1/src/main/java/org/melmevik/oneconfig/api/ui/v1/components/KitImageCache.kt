package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.graphics.ImageBitmap
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.nio.file.Path
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import kotlin.sequences.asSequence
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import org.melmevik.compose.backend.asComposeImageBitmap
import org.melmevik.compose.render.PolyBitmap

/**
 * Shared, byte-budgeted LRU cache for decoded background images.
 *
 * - Decode work is limited to two concurrent decodes by a [Semaphore].
 * - The cache key includes the file's last-modified time so changed images
 *   get a new cache entry.
 * - In-flight loads are de-duplicated per key so concurrent loaders await the
 *   same decode rather than reading the file multiple times.
 * - The byte budget is enforced via LRU eviction; the newest entry is always kept.
 */
internal object KitImageCache {
    /** Estimated decoded byte budget — eviction target. */
    private const val MAX_BYTES = 128L * 1024L * 1024L

    /** Size limit passed to the [PolyBitmap.fromFile] fallback. */
    private const val MAX_FILE_BYTES = 256L * 1024L * 1024L

    private val decoders = Semaphore(2)

    /**
     * Access order (true) makes iteration run from least to most recently used, so eviction walks
     * the eldest first. Even get() reorders entries, so every read holds the lock.
     */
    private val entries = LinkedHashMap<KitImageCacheKey, KitImageCacheEntry>(64, 0.75f, true)
    private var bytes = 0L

    /**
     * Most recently cached key for each file and width, used by [peek].
     * Updated while holding the lock on [entries].
     */
    private val latest = ConcurrentHashMap<Pair<Path, Int>, KitImageCacheKey>()

    /**
     * Set of keys whose decode returned null.
     */
    private val failed: MutableSet<KitImageCacheKey> = ConcurrentHashMap.newKeySet()

    /**
     * Keys whose decode is in flight. De-duplicates concurrent loaders for the
     * same key. The map is keyed to the [CompletableDeferred] that the first
     * loader created; subsequent loaders await it.
     */
    private val inFlight = ConcurrentHashMap<KitImageCacheKey, CompletableDeferred<ImageBitmap?>>()

    /**
     * Non-blocking lookup. Returns the most recently cached image for [path] and
     * [maxWidth], if present.
     */
    fun peek(path: Path, maxWidth: Int): ImageBitmap? {
        val key = latest[path to maxWidth] ?: return null
        return synchronized(entries) { entries[key]?.bitmap }
    }

    /**
     * Suspend-loads [key]. Returns null if the image can't be decoded. Safe to call repeatedly;
     * concurrent calls for the same key share a single in-flight decode.
     */
    suspend fun load(key: KitImageCacheKey): ImageBitmap? {
        while (true) {
            synchronized(entries) { entries[key] }?.let { return it.bitmap }
            if (failed.contains(key)) return null
            val deferred = CompletableDeferred<ImageBitmap?>()
            val previous = inFlight.putIfAbsent(key, deferred)
            if (previous != null) {
                try {
                    return previous.await()
                } catch (ce: CancellationException) {
                    // The first loader was cancelled. Drop its stale deferred and start a
                    // fresh load unless our own caller was cancelled too.
                    currentCoroutineContext().ensureActive()
                    // Removes only the cancelled loader's deferred, so a fresh one already
                    // registered by another caller survives.
                    inFlight.remove(key, previous)
                    continue
                }
            }
            try {
                val bitmap = decoders.withPermit {
                    withContext(Dispatchers.IO) {
                        decodeScaled(key.path, key.maxWidth)
                    }
                }
                if (bitmap == null) {
                    // The failure is recorded before the in-flight mark is dropped, so later
                    // callers return null without decoding. A changed modified time gives a new
                    // key, which is tried afresh.
                    failed.add(key)
                    inFlight.remove(key, deferred)
                    deferred.complete(null)
                    return null
                }
                val composeImage = bitmap.asComposeImageBitmap()
                // Four bytes per pixel, e.g. 1920 × 1080 × 4 = 8,294,400.
                val estimated = bitmap.width.toLong() * bitmap.height * Int.SIZE_BYTES
                put(key, KitImageCacheEntry(composeImage, estimated))
                // The entry is stored before the in-flight mark is dropped, so a caller arriving
                // in between finds the cached bitmap instead of decoding again.
                inFlight.remove(key, deferred)
                deferred.complete(composeImage)
                return composeImage
            } catch (t: Throwable) {
                // Waiters see the same throwable. A cancellation here sends them into their retry
                // branch.
                inFlight.remove(key, deferred)
                deferred.completeExceptionally(t)
                throw t
            }
        }
    }

    /** Inserts [entry] under [key], enforcing the byte budget through LRU eviction. */
    private fun put(key: KitImageCacheKey, entry: KitImageCacheEntry) {
        synchronized(entries) {
            entries.put(key, entry)?.let { bytes -= it.bytes }
            bytes += entry.bytes
            latest[key.path to key.maxWidth] = key
            val iter = entries.iterator()
            // Stops as soon as the total fits. The size check and the identity skip keep the entry
            // just added, even when it alone exceeds MAX_BYTES.
            while (bytes > MAX_BYTES && entries.size > 1 && iter.hasNext()) {
                val (k, v) = iter.next()
                if (v === entry) continue
                bytes -= v.bytes
                iter.remove()
                // Two-argument remove clears the pointer only if it still names this evicted key,
                // not a newer one for the same file and width.
                latest.remove(k.path to k.maxWidth, k)
            }
        }
    }

    /**
     * Prefer subsampled ImageIO decoding so large images are not decoded at full resolution.
     * Falls back to [PolyBitmap.fromFile] when ImageIO can't decode the file.
     */
    internal fun decodeScaled(path: Path, maxWidth: Int): PolyBitmap? =
        decodeSubsampled(path, maxWidth)
            ?: PolyBitmap.fromFile(path, MAX_FILE_BYTES)?.scaleDown(maxWidth)

    /**
     * Any exception here yields null, which sends decodeScaled to the PolyBitmap fallback.
     */
    private fun decodeSubsampled(path: Path, maxWidth: Int): PolyBitmap? = runCatching {
        ImageIO.createImageInputStream(path.toFile())?.use { input ->
            val reader = ImageIO.getImageReaders(input).asSequence().firstOrNull() ?: return@use null
            try {
                reader.setInput(input)
                val param = reader.defaultReadParam
                val sourceWidth = reader.getWidth(0)
                // Integer division never subsamples below maxWidth: 4000/1000 = 4 gives 1000 wide,
                // while 2500/1000 = 2 gives 1250, which scaleDown then reduces to 1000.
                val step = sourceWidth / maxWidth
                if (step > 1) {
                    param.setSourceSubsampling(step, step, 0, 0)
                }
                PolyBitmap.fromAwt(reader.read(0, param).scaleDown(maxWidth))
            } finally {
                reader.dispose()
            }
        }
    }.getOrNull()

    /**
     * Extension for scaling a [PolyBitmap] down to [maxWidth], preserving aspect ratio.
     * Uses AWT [scaleDown] under the hood.
     */
    private fun PolyBitmap.scaleDown(maxWidth: Int): PolyBitmap {
        if (width <= maxWidth) return this
        val awt = BufferedImage(
            width, height, BufferedImage.TYPE_INT_ARGB
        )
        // The pixels are read as RGBA bytes, four per pixel, and packed into ARGB ints for setRGB.
        val argb = IntArray(width * height) { i ->
            val o = i * 4
            ((pixels[o + 3].toInt() and 0xff) shl 24) or
                ((pixels[o].toInt() and 0xff) shl 16) or
                ((pixels[o + 1].toInt() and 0xff) shl 8) or
                (pixels[o + 2].toInt() and 0xff)
        }
        awt.setRGB(0, 0, width, height, argb, 0, width)
        return PolyBitmap.fromAwt(awt.scaleDown(maxWidth))
    }

    private fun BufferedImage.scaleDown(maxWidth: Int): BufferedImage {
        if (width <= maxWidth) return this
        val scale = maxWidth.toDouble() / width
        // Very wide, thin images would round to zero rows. For example, 4000×1 scaled to 100 gives
        // 0.025, which is raised to 1.
        val newHeight = (height * scale).toInt().coerceAtLeast(1)
        val out = BufferedImage(
            maxWidth, newHeight, BufferedImage.TYPE_INT_ARGB
        )
        val g = out.createGraphics()
        try {
            g.setRenderingHint(
                RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BILINEAR,
            )
            g.setRenderingHint(
                RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY,
            )
            g.drawImage(this, 0, 0, maxWidth, newHeight, null)
        } finally {
            g.dispose()
        }
        return out
    }
}
