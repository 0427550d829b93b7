// Replaces the render library org.melmevik.compose (not in the tree, not served): the font registry. Each font
// file's bytes are registered under a key and loaded as a Skia Typeface, which PolyFont draws and measures with.
package org.melmevik.compose.render

import java.util.concurrent.ConcurrentHashMap
import org.jetbrains.skia.Data
import org.jetbrains.skia.FontMgr
import org.jetbrains.skia.Typeface

object FontManager {
    private class Entry(val bytes: ByteArray, val typeface: Typeface, val pixelAligned: Boolean)

    private val fonts = ConcurrentHashMap<String, Entry>()
    private val listeners = java.util.concurrent.CopyOnWriteArrayList<Runnable>()

    /** Counts registrations, so text measured with an older font set can tell it is stale. */
    @JvmStatic
    @Volatile
    var revision: Int = 0
        private set

    /** The bytes of the font registered under [key], or null. */
    @JvmStatic
    fun fontData(key: String): ByteArray? = fonts[key]?.bytes

    /** Registers a TrueType/OpenType font file's [bytes] under [key]; throws [IllegalArgumentException] on bytes that aren't a font. */
    @JvmStatic
    fun register(key: String, bytes: ByteArray, pixelAligned: Boolean) {
        val typeface = FontMgr.default.makeFromData(Data.makeFromBytes(bytes))
            ?: throw IllegalArgumentException("Not a font file: $key")
        fonts[key] = Entry(bytes, typeface, pixelAligned)
        revision++
        listeners.forEach { it.run() }
    }

    /** Registers the font file at class path resource [path] under [key]; false when it is missing or not a font. */
    @JvmStatic
    @JvmOverloads
    fun loadFromResource(path: String, key: String, pixelText: Boolean = false): Boolean {
        val bytes = (Thread.currentThread().contextClassLoader ?: FontManager::class.java.classLoader)
            .getResourceAsStream(path.removePrefix("/"))?.use { it.readBytes() } ?: return false
        return runCatching { register(key, bytes, pixelText) }.isSuccess
    }

    /** The typeface registered under [key], or null. */
    @JvmStatic
    fun typeface(key: String): Typeface? = fonts[key]?.typeface

    /** Runs [listener] after each registration. */
    @JvmStatic
    fun onChange(listener: Runnable) {
        listeners += listener
    }
}
