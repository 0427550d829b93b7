package org.melmevik.design.ui.components

import androidx.compose.ui.graphics.ImageBitmap
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.nio.file.Path
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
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
 * Process-wide LRU of decoded, downscaled bitmaps, bounded by a byte budget rather than an
 * entry count.
 *
 * LRU order comes from [LinkedHashMap]'s access order: a lookup bumps an entry to
 * most-recently-used, [put] evicts from the eldest end until the total fits [MAX_BYTES].
 */
internal object ImageCache {
  private const val MAX_BYTES = 128L * 1024L * 1024L

  /** Size limit handed to the full-decode fallback in [decodeScaled]. */
  private const val MAX_FILE_BYTES = 256L * 1024L * 1024L

  /**
   * Caps how many images decode at once. Only decodes are gated, not cache hits (a hit returns
   * before ever touching [decoders]).
   */
  private val decoders = Semaphore(permits = 2)

  /**
   * The third argument true turns on access order, so a get moves an entry to the
   * most-recently-used end and iteration starts at the eldest.
   */
  private val entries = LinkedHashMap<ImageCacheKey, ImageCacheEntry>(64, 0.75f, true)
  private var bytes = 0L
  /** Most recently cached [ImageCacheKey] for each (path, maxWidth), used by [peek] and cleaned up
   * when [put] evicts that key. */
  private val latest = ConcurrentHashMap<Pair<Path, Int>, ImageCacheKey>()
  /** Keys whose decode produced no bitmap, so the next request for them doesn't decode again. */
  private val failed: ConcurrentHashMap.KeySetView<ImageCacheKey, Boolean> = ConcurrentHashMap.newKeySet()

  /** Decodes in progress, so concurrent [load]s of an equal key share one result. */
  private val inFlight = ConcurrentHashMap<ImageCacheKey, CompletableDeferred<ImageBitmap?>>()

  /** The already-decoded bitmap of the most recently cached key for this (path, maxWidth), if it
   * is still cached. */
  fun peek(path: Path, maxWidth: Int): ImageBitmap? {
    val key = latest[path to maxWidth] ?: return null
    return synchronized(entries) { entries[key]?.bitmap }
  }

  suspend fun load(key: ImageCacheKey): ImageBitmap? {
    var mine:CompletableDeferred<ImageBitmap?>
    while (true) {
      // Read under the lock even for a hit: in an access-ordered map a get reorders entries, so it
      // mutates the map.
      synchronized(entries) { entries[key]?.bitmap }?.let { return it }
      if (key in failed) return null

      mine = CompletableDeferred()
      val existing = inFlight.putIfAbsent(key, mine)
      if (existing == null) break
      try {
        return existing.await()
      } catch (e: CancellationException) {
        // Rethrows if this coroutine itself was cancelled; otherwise the awaited decode was, so
        // drop its entry and try again.
        currentCoroutineContext().ensureActive()
        inFlight.remove(key, existing)
        continue
      }
    }
    try {
      val bitmap = decoders.withPermit {
        withContext(Dispatchers.IO) { decodeScaled(key.path, key.maxWidth) }
      }
      if (bitmap == null) {
        failed += key
        inFlight.remove(key, mine)
        mine.complete(null)
        return null
      }
      // The bitmap is cached before its inFlight entry is removed, so a load arriving in between
      // finds it in entries instead of decoding again.
      val composeBitmap = bitmap.asComposeImageBitmap()
      // Charged as 4 bytes per pixel, e.g. 1000x750 costs 3,000,000 bytes.
      put(key, ImageCacheEntry(composeBitmap, bitmap.width.toLong() * bitmap.height * 4))
      inFlight.remove(key, mine)
      mine.complete(composeBitmap)
      return composeBitmap
    } catch (t: Throwable) {
      // Waiters rethrow this failure; only a CancellationException sends them back to retry.
      inFlight.remove(key, mine)
      mine.completeExceptionally(t)
      throw t
    }
  }

  private fun put(key: ImageCacheKey, entry: ImageCacheEntry) = synchronized(entries) {
    entries.put(key, entry)?.let { bytes -= it.bytes }
    bytes += entry.bytes
    latest[key.path to key.maxWidth] = key

    val it = entries.entries.iterator()
    // The size check keeps a lone entry even when it alone exceeds MAX_BYTES. Skipping the new
    // entry means the just-inserted bitmap is never evicted.
    while (bytes > MAX_BYTES && entries.size > 1 && it.hasNext()) {
      val (removedKey, removed) = it.next()
      if (removed === entry) continue
      bytes -= removed.bytes
      it.remove()
      // Removes the mapping only if it still points at this key, so a newer key for the same
      // (path, maxWidth) stays reachable by peek.
      latest.remove(removedKey.path to removedKey.maxWidth, removedKey)
    }
  }

  private fun decodeScaled(path: Path, maxWidth: Int): PolyBitmap? =
    decodeSubsampled(path, maxWidth)
      ?: PolyBitmap.fromFile(
        path,
        MAX_FILE_BYTES,
      )?.let { scaleDown(it, maxWidth) }

  /**
   * Decodes with [javax.imageio.ImageReadParam]'s source subsampling so large files don't have to
   * be fully realized as pixel data before scaling. Returns `null` when no reader fits or
   * decoding fails.
   */
  private fun decodeSubsampled(path: Path, maxWidth: Int): PolyBitmap? = runCatching {
    ImageIO.createImageInputStream(path.toFile())?.use { stream ->
      val reader = ImageIO.getImageReaders(stream).asSequence().firstOrNull() ?: return@use null
      try {
        reader.setInput(stream)
        val param = reader.defaultReadParam
        // Integer division: width 4000 with maxWidth 1000 gives ratio 4, reading every fourth
        // pixel. Width 1900 gives 1, so the full image is read and scaleDown finishes it.
        val ratio = reader.getWidth(0) / maxWidth
        if (ratio > 1) param.setSourceSubsampling(ratio, ratio, 0, 0)
        PolyBitmap.fromAwt(scaleDown(reader.read(0, param), maxWidth))
      } finally {
        reader.dispose()
      }
    }
  }.getOrNull()

  private fun scaleDown(bitmap: PolyBitmap, maxWidth: Int): PolyBitmap {
    if (bitmap.width <= maxWidth) return bitmap

    val argb = BufferedImage(bitmap.width, bitmap.height, BufferedImage.TYPE_INT_ARGB)
    val pixels = bitmap.pixels
    val argbData = IntArray(bitmap.width * bitmap.height)
    for (i in argbData.indices) {
      val offset = i * 4
      val red = pixels[offset].toInt() and 0xFF
      val green = pixels[offset + 1].toInt() and 0xFF
      val blue = pixels[offset + 2].toInt() and 0xFF
      // Input bytes are RGBA. The mask keeps only the alpha byte's top bits after sign extension,
      // giving ARGB.
      argbData[i] = (pixels[offset + 3].toInt() shl 24) and -0x1000000 or
        (red shl 16) or (green shl 8) or blue
    }

    argb.setRGB(0, 0, bitmap.width, bitmap.height, argbData, 0, bitmap.width)
    return PolyBitmap.fromAwt(scaleDown(argb, maxWidth))
  }

  private fun scaleDown(image: BufferedImage, maxWidth: Int): BufferedImage {
    if (image.width <= maxWidth) return image

    val factor = maxWidth.toDouble() / image.width
    // E.g. 4000x3000 to width 1000 gives factor 0.25 and height 750. At least 1 for very wide
    // images.
    val targetHeight = (image.height * factor).toInt().coerceAtLeast(1)

    val out = BufferedImage(maxWidth, targetHeight, BufferedImage.TYPE_INT_ARGB)
    val graphics = out.createGraphics()
    try {
      graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
      graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY)
      graphics.drawImage(image, 0, 0, maxWidth, targetHeight, null)
    } finally {
      graphics.dispose()
    }

    return out
  }
}
