package org.melmevik.oneconfig.internal.ui.components

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import org.melmevik.oneconfig.utils.v1.Multithreading

/**
 * Icon bytes read from classpath resources or from files on disk, cached by path (misses
 * included).
 */
internal object IconResource {

    /**
     * Holds both resource paths and "file:" keys. Under concurrent misses getOrPut may load twice,
     * but only one entry is kept.
     */
    private val cache = ConcurrentHashMap<String, Entry>()

    // Paths already handed to a warm job, so the same path isn't submitted twice.
    private val warming = ConcurrentHashMap.newKeySet<String>()

    /**
     * Bytes of the resource at [path] (resource-style, see [toIconResourcePath]), or `null` if it
     * doesn't exist or can't be read. Cached — including the `null`, so a missing icon isn't
     * looked up again.
     */
    fun bytes(path: String): ByteArray? = cache.getOrPut(path) { Entry(load(path)) }.bytes

    /** Whether [path] names a resource at all. */
    fun exists(path: String): Boolean = bytes(path) != null

    /**
     * Bytes of [file], cached under a key that includes [stamp]. `null` if the file can't be
     * read.
     */
    fun fileBytes(file: File, stamp: Long): ByteArray? =
        cache.getOrPut("file:${file.path}@$stamp") {
            // Read failures are cached as a missing icon.
            Entry(runCatching { file.readBytes() }.getOrNull())
        }.bytes

    /**
     * Reads the icons behind [names] on a worker thread so they're already cached before anything
     * renders them. Absolute paths to existing files are read as files, everything else as
     * resources.
     */
    fun warm(names: Collection<String>) {
        // Paths are never removed from warming, so each path is submitted at most once, even after
        // its cache entry appears.
        val paths = names
            .asSequence()
            .map(::toIconResourcePath)
            .filter { !cache.containsKey(it) && warming.add(it) }
            .toSet()
        if (paths.isEmpty()) return

        Multithreading.submit {
            for (path in paths) {
                // A failing path is skipped so the rest still load.
                runCatching {
                    // Uses the file's lastModified as the stamp, so an edited file gets a new
                    // cache key.
                    val file = File(path).takeIf { it.isAbsolute && it.isFile }
                    if (file != null) fileBytes(file, file.lastModified()) else bytes(path)
                }
            }
        }
    }

    private fun load(path: String): ByteArray? {
        // ClassLoader lookups take no leading slash; the Class fallback keeps the original path,
        // which resolves relative to the package when it has no leading slash.
        val stripped = path.removePrefix("/")
        val classLoader = Thread.currentThread().contextClassLoader ?: IconResourceMarker::class.java.classLoader

        val stream = when {
            classLoader != null -> classLoader.getResourceAsStream(stripped)
                ?: IconResourceMarker::class.java.getResourceAsStream(path)

            else -> IconResourceMarker::class.java.getResourceAsStream(path)
        }

        // Closes the stream after reading; null when nothing was found.
        return stream?.use { it.readBytes() }
    }

    /**
     * Wrapper needed because ConcurrentHashMap rejects null values; this lets a missing icon be
     * cached too.
     */
    private class Entry(val bytes: ByteArray?)
}
