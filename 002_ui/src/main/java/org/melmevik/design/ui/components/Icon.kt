package org.melmevik.design.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.layout
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.internal.components.Icon as PolyIcon
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.design.ui.theme.ThemeStyle
import kotlin.math.roundToInt

/**
 * An icon looked up by [name]. Under the Pixel style, an icon a theme remaps, one with a registered pixel
 * icon, or a minecraft one is laid out on an integer-scale pixel grid of [PIXEL_ICON_CELLS] cells (see
 * [snapToCells]); otherwise it is drawn at its regular size. When the icon carries meaning (not just
 * decoration) pass [contentDescription] to name it for screen readers; `null` keeps it purely decorative.
 * [tint] and [tintProducer] are passed on to the renderer. [fitAspectRatio] lays the icon out with its art's
 * width instead of a square box and turns off the pixel-grid snapping.
 */
@ExperimentalDesignUiApi
@Composable
public fun Icon(
    name: String,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = Color.Unspecified,
    tintProducer: (() -> Color)? = null,
    fitAspectRatio: Boolean = false,
) {
    val theme = PolyTheme.current
    val pixel = theme.style == ThemeStyle.Pixel
    // The id a theme override maps this name to, or the name itself.
    val mapped = LocalTheme.current.iconOverrides[name] ?: name
    // Under the Pixel style an id that isn't remapped may have a registered pixel icon to draw instead.
    val registered = if (pixel && mapped == name) PolyTheme.registeredPixelIcon(name) else null
    // Snap to the pixel grid under the Pixel style for a remapped id, a registered pixel icon or a
    // minecraft id, unless the art-width box was asked for.
    val rasterBound = !fitAspectRatio && pixel && (mapped != name || registered != null ||
        name.contains("/minecraft/"))
    // Semantics are attached ahead of any snapping, so the description stays on the outer node.
    val styled = modifier.describedAs(contentDescription)
        .then(if (rasterBound) Modifier.snapToCells(PIXEL_ICON_CELLS) else Modifier)
    val resolved = registered ?: name
    PolyIcon(resolved, tint, styled, fitAspectRatio, tintProducer)
}

/**
 * A variant of [Icon] that draws an arbitrary [Painter] at the standard icon size, under the same
 * accessibility contract. Under the Pixel style a bitmap painter snaps to the pixel grid given by its
 * intrinsic width; any other painter stays at the fixed size. An unspecified [tint] falls back to the
 * theme's text color.
 */
@ExperimentalDesignUiApi
@Composable
public fun Icon(
    painter: Painter,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = Color.Unspecified,
) {
    val theme = PolyTheme.current
    // The pixel grid is built only for bitmap art under the Pixel style; the intrinsic width's cell count is
    // what the grid snaps to. Anything else skips the snap and prints at the fixed 18 dp box.
    val cells = if (theme.style == ThemeStyle.Pixel) {
        val s = (painter as? BitmapPainter)?.intrinsicSize?.width
        // An unspecified intrinsic size has a NaN width, and a width below 1 would give 0 cells
        // and divide by zero in snapToCells.
        if (s != null && s.isFinite() && s >= 1f) s.roundToInt() else null
    } else {
        null
    }
    val styled = modifier
        .then(if (cells != null) Modifier.snapToCells(cells) else Modifier)
        .size(DEFAULT_ICON_SIZE)
    Image(
        painter = painter,
        contentDescription = contentDescription,
        modifier = styled,
        colorFilter = ColorFilter.tint(if (tint.isSpecified) tint else theme.textColor),
    )
}

/** The default on-screen icon box. */
private val DEFAULT_ICON_SIZE: Dp = 18.dp

/** The number of cells per side of the pixel grid a named raster icon snaps to under the Pixel style. */
private val PIXEL_ICON_CELLS: Int = 12

/** The snap-quality fractions for [snapToCells]. The smallest multiple **above** `requested` is taken when
 *  it is at most `requested * (11/10)`, else the largest multiple **below** `requested` when it is at least
 *  `requested * (9/10)`. Expressed as integer fractions so the comparisons stay exact.
 */
private val PIXEL_MIN_FRACTION_NUM = 9    // floor: requested * 9 / 10
/**
 * This denominator is shared by both the 9/10 and the 11/10 fractions.
 */
private val PIXEL_MIN_FRACTION_DEN = 10
private val PIXEL_MAX_FRACTION_NUM = 11   // ceil: requested * 11 / 10

/** Attaches [contentDescription] and the image role to this modifier, or leaves it as is when `null`. */
private fun Modifier.describedAs(contentDescription: String?): Modifier =
    if (contentDescription == null) {
        this
    } else {
        semantics {
            this.contentDescription = contentDescription
            role = Role.Image
        }
    }

/**
 * Lays the content out as a square whose side is a whole multiple of [cells] near the requested size, and
 * centers it within the box given by the incoming constraints.
 *
 * The requested size is the tight size when both dimensions are fixed, else the default icon size, capped
 * to the smaller maximum dimension. A multiple of [cells] is used only while it stays within ~±10% of the
 * requested size; otherwise the requested size is kept as is.
 */
private fun Modifier.snapToCells(cells: Int): Modifier = layout { measurable, constraints ->
    val limit = minOf(constraints.maxWidth, constraints.maxHeight)
    // The size the caller asked for: a prescribed (tight) size, else our default icon size, clamped within.
    val requested = if (constraints.hasFixedWidth && constraints.hasFixedHeight) {
        limit
    } else {
        // Without a fixed size, the default box in pixels depends on the current density.
        DEFAULT_ICON_SIZE.roundToPx().coerceAtMost(limit)
    }
    // This is integer ceiling division; a requested side that is already a multiple gives ceil ==
    // floor == requested.
    val ceil = ((requested + cells - 1) / cells) * cells
    val floor = (requested / cells) * cells
    // Take the multiple above when it fits and is within ~+10%, else the one below when within ~-10%,
    // else keep the requested size.
    val snapped = when {
        // Snapping up is allowed only while the larger multiple still fits the smaller maximum
        // dimension, so the snapped side never exceeds the incoming constraints. For example, with
        // 12 cells and 45 px requested, the multiple above is 48 and 480 ≤ 495, so 48 is taken.
        ceil <= limit && ceil * PIXEL_MIN_FRACTION_DEN <= requested * PIXEL_MAX_FRACTION_NUM -> ceil
        // When requested is below cells, floor is 0 and this test fails unless requested is also
        // 0, so tiny sizes keep the requested side.
        floor * PIXEL_MIN_FRACTION_DEN >= requested * PIXEL_MIN_FRACTION_NUM -> floor
        else -> requested
    }
    val child = measurable.measure(Constraints.fixed(snapped, snapped))
    val w = constraints.constrainWidth(snapped)
    val h = constraints.constrainHeight(snapped)
    layout(w, h) {
        // The snapped side is never larger than w or h, so the offsets are never negative. An odd
        // leftover pixel goes to the right or bottom.
        child.place((w - snapped) / 2, (h - snapped) / 2)
    }
}
