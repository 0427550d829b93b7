package org.melmevik.design.ui.internal.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.loadImageBitmap
import androidx.compose.ui.res.loadSvgPainter
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import java.io.ByteArrayInputStream
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import org.apache.logging.log4j.LogManager
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.design.ui.theme.ThemeStyle

private val ICON_LOGGER = LogManager.getLogger("DesignUI/Icons")

/** Folder of the shared vector icons. */
private const val ICON_ROOT = "/assets/oneconfig/ico/"

/** Folder of the pixel-style icons, preferred under [ThemeStyle.Pixel]. */
private const val PIXEL_ROOT = "/assets/oneconfig/ico/minecraft/"

/** Size of an icon whose caller sets none. */
private val DEFAULT_ICON_SIZE = 18.dp

/** Icon bytes by resource path or file key; a missing icon is cached as an empty entry. */
private val iconBytes = ConcurrentHashMap<String, IconBytes>()

/** Names already reported missing, so each is logged once. */
private val reportedMissing = ConcurrentHashMap.newKeySet<String>()

private class IconBytes(val path: String, val bytes: ByteArray?)

/**
 * Draws the icon [name]: a theme override or registered pixel icon is applied first, then a plain
 * name is looked up as `ico/<name>.svg` (under the Pixel style `ico/minecraft/<name>.svg` first),
 * while a name with a `/` or a dot is read verbatim as a resource path or an absolute file. SVGs
 * are tinted with [tintProducer] or [tint], falling back to the theme's text colour; raster art
 * is drawn untinted unless a tint is given. [fitAspectRatio] sizes the box to the art's width.
 * A missing icon leaves the box empty.
 */
@Composable
fun Icon(
    name: String,
    tint: Color = Color.Unspecified,
    modifier: Modifier = Modifier,
    fitAspectRatio: Boolean = false,
    tintProducer: (() -> Color)? = null,
) {
    val theme = PolyTheme.current
    val resolved = PolyTheme.icon(name)
    val pixel = theme.style == ThemeStyle.Pixel
    val density = LocalDensity.current
    val painter = remember(resolved, pixel, density) { iconPainter(resolved, pixel, density) }
    if (painter == null) {
        Box(modifier.size(DEFAULT_ICON_SIZE))
        return
    }
    val isSvg = painter !is RasterIconPainter
    val fallback = theme.textColor
    val tinted = remember(painter) { TintedPainter(painter) }
    tinted.tint = {
        val produced = tintProducer?.invoke() ?: tint
        if (produced.isSpecified) produced else if (isSvg) fallback else Color.Unspecified
    }
    val intrinsic = painter.intrinsicSize
    val box = if (fitAspectRatio && intrinsic.width > 0f && intrinsic.height > 0f) {
        modifier.height(DEFAULT_ICON_SIZE).aspectRatio(intrinsic.width / intrinsic.height, matchHeightConstraintsFirst = true)
    } else {
        modifier.size(DEFAULT_ICON_SIZE)
    }
    val drawn = if (isSvg || tint.isSpecified || tintProducer != null) tinted else painter
    Image(drawn, contentDescription = null, modifier = box)
}

/** The painter for [name], or null when no icon of that name can be read or decoded. */
private fun iconPainter(name: String, pixel: Boolean, density: Density): Painter? {
    val entry = iconCandidates(name, pixel).asSequence().map(::readIcon).firstOrNull { it.bytes != null }
    val bytes = entry?.bytes
    if (entry == null || bytes == null) {
        if (reportedMissing.add(name)) ICON_LOGGER.warn("Icon '{}' was not found", name)
        return null
    }
    return runCatching {
        if (entry.path.endsWith(".svg", ignoreCase = true)) {
            loadSvgPainter(ByteArrayInputStream(bytes), density)
        } else {
            val bitmap = loadImageBitmap(ByteArrayInputStream(bytes))
            // Pixel art keeps hard edges; other raster art is filtered.
            RasterIconPainter(RasterIcon.of(bitmap, if (pixel) FilterQuality.None else FilterQuality.Medium))
        }
    }.onFailure { ICON_LOGGER.warn("Icon '{}' could not be decoded", name, it) }.getOrNull()
}

/** The paths tried for [name], in order. */
private fun iconCandidates(name: String, pixel: Boolean): List<String> = when {
    // Paths and file names load verbatim.
    '/' in name || '.' in name -> listOf(name)
    pixel -> listOf("$PIXEL_ROOT$name.svg", "$ICON_ROOT$name.svg")
    else -> listOf("$ICON_ROOT$name.svg")
}

/** Reads [path] as an absolute file when it names one, else as a class-path resource; cached. */
private fun readIcon(path: String): IconBytes = iconBytes.getOrPut(path) {
    val file = File(path)
    val bytes = if (file.isAbsolute && file.isFile) {
        runCatching { file.readBytes() }.getOrNull()
    } else {
        val resource = if (path.startsWith("/")) path else "/$path"
        runCatching { IconBytes::class.java.getResourceAsStream(resource)?.use { it.readBytes() } }.getOrNull()
    }
    IconBytes(path, bytes)
}

/** Whether an icon named [name] can be read and decoded in the vector or pixel set. */
fun canRenderIcon(name: String): Boolean =
    iconCandidates(name, false).any { readIcon(it).bytes != null } ||
        iconCandidates(name, true).any { readIcon(it).bytes != null }

/** The SVG at resource or file [path] as a painter, or null when it can't be read or decoded. */
@Composable
fun rememberSvgResourcePainter(path: String): Painter? {
    val density = LocalDensity.current
    return remember(path, density) {
        val bytes = readIcon(path).bytes ?: return@remember null
        runCatching { loadSvgPainter(ByteArrayInputStream(bytes), density) }.getOrNull()
    }
}
