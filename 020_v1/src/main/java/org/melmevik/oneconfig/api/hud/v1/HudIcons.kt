package org.melmevik.oneconfig.api.hud.v1

import androidx.compose.runtime.Composable
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import kotlin.math.roundToInt
import org.melmevik.compose.render.PolyBitmap
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.design.ui.theme.ThemeStyle
import org.melmevik.oneconfig.api.notifications.v1.SvgMask
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Resolves an icon **name** to a themed, size-correct [PolyBitmap] for HUD use, honouring the
 * active [ThemeStyle].
 *
 * Resolution follows the style:
 *  - **Pixel** style prefers the pixel icon at `ico/minecraft/<name>.svg`; if no such asset exists
 *    it **falls back** to the shared vector at `ico/<name>.svg`.
 *  - Otherwise the shared vector at `ico/<name>.svg` is used.
 *
 * Fully-qualified inputs (containing a `/` or a dot — "icon paths") bypass the style selection and
 * load verbatim.
 *
 * SVGs are rasterised at [size] px via [SvgMask], and non-SVG bitmaps are scaled so their longest
 * edge is [size]. Results are cached per `(name, size, style)`.
 */
@ExperimentalOneConfigUiApi
object HudIcons {

    private const val ICON_ROOT = "/assets/oneconfig/ico/"
    private const val PIXEL_ROOT = "/assets/oneconfig/ico/minecraft/"
    private const val MAX_SIZE = 2048
    private const val WHITE = 0xFFFFFFFF.toInt()

    private class Entry(val bitmap: PolyBitmap?)

    private val cache = ConcurrentHashMap<String, Entry>()

    /**
     * Resolves [name] to a bitmap of ~[size] px (clamped to 1..[MAX_SIZE]) at the themed (or explicit) style.
     *
     * @param pixelStyle defaults to whether the active theme's style is [ThemeStyle.Pixel]; pass
     *  `true`/`false` to force the pixel or vector variant regardless of the theme.
     */
    @Composable
    fun bitmap(name: String, size: Int, pixelStyle: Boolean = PolyTheme.current.style == ThemeStyle.Pixel): PolyBitmap? {
        // For example, 0 becomes 1 and 5000 becomes 2048.
        val px = size.coerceIn(1, MAX_SIZE)
        // Keyed on the clamped px, so sizes 0 and 1 share one entry.
        val key = "$name@$px@$pixelStyle"
        // Entry wraps the result so a failed load, stored as null, is cached too;
        // ConcurrentHashMap cannot hold null values, and a missing icon is not retried.
        return cache.getOrPut(key) { Entry(load(resolve(name, pixelStyle), px)) }.bitmap
    }

    /** Maps [name] to a resource path, applying the pixel-then-vector fallback for plain names. */
    private fun resolve(name: String, usePixel: Boolean): String {
        // Treat any '/' or dot as a fully-qualified icon path; otherwise it's a plain catalog name.
        if (name.contains('/') || name.contains('.')) return name
        if (usePixel) {
            val pixel = "${PIXEL_ROOT}$name.svg"
            // A missing pixel asset falls through to the shared vector path.
            if (HudIcons::class.java.getResource(pixel) != null) return pixel
        }
        return "${ICON_ROOT}$name.svg"
    }

    private fun load(path: String, size: Int): PolyBitmap? {
        if (path.endsWith(".svg", ignoreCase = true)) {
            return runCatching { SvgMask.get(path, size, WHITE) }.getOrNull()
        }
        val bytes = readResource(path) ?: return null
        return runCatching {
            // ImageIO.read gives null for an unrecognised format; this return leaves load with
            // null.
            val img = ImageIO.read(ByteArrayInputStream(bytes)) ?: return null
            PolyBitmap.fromAwt(scale(img, size))
        }.getOrNull()
    }

    /**
     * Reads a bundled icon resource, trying this class's classloader, then the thread's context
     * classloader, then [Class.getResourceAsStream].
     */
    private fun readResource(path: String): ByteArray? {
        // ClassLoader lookups take paths without a leading slash, unlike Class.getResourceAsStream
        // below.
        val relative = path.removePrefix("/")
        val loaders = listOf(HudIcons::class.java.classLoader, Thread.currentThread().contextClassLoader)
        for (loader in loaders) {
            // The context classloader may be null, so that loader is skipped.
            val stream = loader?.getResourceAsStream(relative) ?: continue
            return stream.use { it.readBytes() }
        }
        return HudIcons::class.java.getResourceAsStream(path)?.use { it.readBytes() }
    }

    /** Scales [src] so its longest edge is [size] px (bilinear), preserving aspect ratio. */
    private fun scale(src: BufferedImage, size: Int): BufferedImage {
        val longest = maxOf(src.width, src.height)
        // Returns the source unchanged, which may not be TYPE_INT_ARGB.
        if (longest == size) return src
        // For example, 64x32 scaled to 16 gives f = 0.25 and a 16x8 result.
        val f = size.toFloat() / longest
        // For example, 1000x1 scaled to 16 rounds the height to 0, so it is raised to 1.
        val w = (src.width * f).roundToInt().coerceAtLeast(1)
        val h = (src.height * f).roundToInt().coerceAtLeast(1)
        val out = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
        val gfx = out.createGraphics()
        try {
            gfx.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
            gfx.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY)
            gfx.drawImage(src, 0, 0, w, h, null)
        } finally {
            gfx.dispose()
        }
        return out
    }
}
