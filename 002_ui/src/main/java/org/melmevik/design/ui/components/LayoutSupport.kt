package org.melmevik.design.ui.components

import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import kotlin.math.max
import kotlin.math.roundToInt
import org.melmevik.design.ui.host.DesignUi
import org.melmevik.design.ui.internal.fonts.FontSizing
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.design.ui.theme.ThemeStyle

/**
 * Translated layout string. Resolves [key] through the host; if that fails or
 * yields nothing, [fallback] is used as-is when there are no [args], and
 * otherwise formatted with them.
 */
fun layoutString(key: String, fallback: String, vararg args: Any): String {
    // Any exception from the host counts the same as a missing translation, so a failing host
    // falls back instead of propagating.
    val translated = runCatching { DesignUi.host.translate(key, *args) }.getOrNull()
    // With no args the fallback is returned verbatim, so a literal '%' in it never reaches
    // String.format and cannot throw.
    return if (translated != null) translated
    else if (args.isEmpty()) fallback else String.format(fallback, *args)
}

/** Stroke width snapped to whole pixels under the pixel style (min one pixel),
 *  passed through as-is otherwise. */
fun Density.snappedStrokePx(width: Dp, pixel: Boolean): Float =
    if (pixel) max(1f, width.toPx().roundToInt().toFloat()) else width.toPx()

/** [snappedStrokePx] expressed back in Dp, reading the theme style. */
@Composable
fun snappedStroke(width: Dp): Dp {
    // Only the pixel style snaps; other styles return the width untouched and never read the
    // density.
    if (PolyTheme.current.style != ThemeStyle.Pixel) return width
    val density = LocalDensity.current
    // Round trip through pixels, e.g. 0.4dp at density 2 is 0.8px, snapped up to 1px, giving back
    // 0.5dp.
    return with(density) { snappedStrokePx(width, true).toDp() }
}

/**
 * Text that ellipsizes on overflow, with [color] and [align] merged into
 * [style] and font sizing applied for the current density.
 */
@Composable
fun LayoutText(
    text: String,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier,
    maxLines: Int = Int.MAX_VALUE,
    align: TextAlign = TextAlign.Unspecified,
    softWrap: Boolean = true,
) {
    // color and align override the style's own values, and FontSizing sees the merged style.
    // Ellipsis only shows once lines or width are limited.
    BasicText(
        text = text,
        modifier = modifier,
        style = FontSizing.apply(style.merge(color = color, textAlign = align), LocalDensity.current),
        overflow = TextOverflow.Ellipsis,
        softWrap = softWrap,
        maxLines = maxLines,
    )
}

/** [LayoutText] overload for pre-styled text. */
@Composable
fun LayoutText(
    text: AnnotatedString,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier,
    maxLines: Int = Int.MAX_VALUE,
    align: TextAlign = TextAlign.Unspecified,
    softWrap: Boolean = true,
) {
    // Mirrors the String overload; keep both in step.
    BasicText(
        text = text,
        modifier = modifier,
        style = FontSizing.apply(style.merge(color = color, textAlign = align), LocalDensity.current),
        overflow = TextOverflow.Ellipsis,
        softWrap = softWrap,
        maxLines = maxLines,
    )
}
