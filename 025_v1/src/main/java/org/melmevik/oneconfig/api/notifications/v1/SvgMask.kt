package org.melmevik.oneconfig.api.notifications.v1

import org.jetbrains.annotations.ApiStatus
import org.melmevik.compose.render.PolyBitmap
import java.util.concurrent.ConcurrentHashMap
import kotlin.text.Charsets

/**
 * Rasterizes SVG icons from the classpath into masks via [SvgCanvas], with a small cache.
 */
@ApiStatus.Internal
object SvgMask {

    /** Nullable cache value — [ConcurrentHashMap] can't store the `null` "not found" result itself. */
    private class Optional(val bitmap: PolyBitmap?)

    private val cache = ConcurrentHashMap<String, Optional>()

    /**
     * The mask for the classpath [resourcePath] at an integer [pixelSize] (clamped to 1..2048),
     * or null if missing/unparseable. [tint] is an optional color applied at rasterize time, so it
     * is part of the cache key (each distinct tint is its own mask).
     */
    fun get(resourcePath: String, pixelSize: Int, tint: Int? = null): PolyBitmap? {
        /**
         * Clamping happens before the key is built, so out-of-range sizes share one entry: 0 and
         * -5 both become size 1.
         */
        val size = pixelSize.coerceIn(1, 2048)
        /**
         * A null tint shows up in the key as "null", so it never collides with a real tint value.
         * Concurrent callers may rasterize twice, but only one result is stored.
         */
        return cache.getOrPut("$resourcePath@$size@$tint") {
            // Failed lookups are cached too, so a missing or broken icon is not read again.
            Optional(
                readResource(resourcePath)?.let { bytes ->
                    rasterize(String(bytes, Charsets.UTF_8), size, tint)
                },
            )
        }.bitmap
    }

    /** Rasterize an SVG document string into a [size]-px mask (null if invalid). */
    fun rasterize(svg: String, size: Int, tint: Int? = null): PolyBitmap? =
        runCatching { SvgCanvas.rasterize(svg, size, tint) }.getOrNull()

    /**
     * Parse an SVG path `d` string into the point arrays of its polylines, with curves flattened.
     */
    fun parsePath(d: String): List<FloatArray> =
        SvgPath.parse(d).flatten(0.001f).map { it.pts }

    private fun readResource(path: String): ByteArray? {
        for (loader in listOf(SvgMask::class.java.classLoader, Thread.currentThread().contextClassLoader)) {
            // Class loaders need the path without a leading slash. The class-relative fallback
            // keeps the original path, where a leading slash means absolute.
            loader?.getResourceAsStream(path.removePrefix("/"))?.use { return it.readBytes() }
                ?: SvgMask::class.java.getResourceAsStream(path)?.use { return it.readBytes() }
        }
        return null
    }
}
