/*
 * Shares process-wide string-keyed caches for rasters and sizes, a UI oversample factor defaulting
 * to 1, and regex helpers for reading an SVG opening tag.
 */
package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.geometry.Size
import java.util.concurrent.ConcurrentHashMap

val LocalUiOversample: ProvidableCompositionLocal<Float> = staticCompositionLocalOf { 1f }

internal val svgRasters = ConcurrentHashMap<String, Raster>()

internal val contentRasters = ConcurrentHashMap<String, Raster>()

internal val svgSizes = ConcurrentHashMap<String, Size>()

internal val svgRoot = Regex("<svg\\b[^>]*>")

/** Reads a numeric attribute (optionally suffixed with `px`) from an SVG element's opening tag. */
internal fun svgAttr(el: String, name: String): Float? {
    // The leading whitespace stops width from matching inside stroke-width; values like -3 or 1e2
    // fail the pattern and return null.
    val regex = Regex("\\s" + name + "=\"([0-9.]+)(px)?\"")
    val match = regex.find(el) ?: return null
    // A capture such as 1.2.3 matches the pattern but still yields null here.
    return match.groupValues[1].toFloatOrNull()
}
