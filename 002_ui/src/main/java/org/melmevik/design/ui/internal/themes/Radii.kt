package org.melmevik.design.ui.internal.themes

import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.theme.ThemeStyle

/** Semantic corner radii. */
object Radii {
    /**
     * Sizes ascend from smallest to largest: 6, 8, 16 and 20 dp.
     */
    val XS = 6.dp
    val SM = 8.dp
    val MD = 16.dp
    val LG = 20.dp
}

// Corner radii are read off existing shapes (such as the theme's button shape) and used to derive
// container shapes.

/**
 * The top-start corner radius of a [Shape], in dp, resolved against a very large reference size — or
 * null if the shape isn't a [CornerBasedShape], the corner can't be resolved, or it reaches half the
 * reference size (i.e. it isn't a fixed radius).
 */
@Composable
@ReadOnlyComposable
fun Shape.cornerRadiusOrNull(): Dp? {
    if (this !is CornerBasedShape) return null
    val density = LocalDensity.current
    // A corner that throws while resolving becomes NaN and is then treated as unreadable.
    val px = runCatching { topStart.toPx(REF_SIZE, density) }.getOrDefault(Float.NaN)
    // A percent or fully rounded corner resolves to half the reference size or more, e.g. 50%
    // gives 500,000 px, so it has no fixed radius.
    return if (px.isNaN() || px >= REF_SIZE.minDimension / 2f) null else with(density) { px.toDp() }
}

/**
 * A shape whose corners follow [shape] concentrically: its radius minus the padding [inset], but
 * at least [minRadius]. Falls back to [shape] if its radius can't be read.
 */
@Composable
@ReadOnlyComposable
fun concentric(shape: Shape, inset: Dp, minRadius: Dp = 0.dp): Shape {
    val outer = shape.cornerRadiusOrNull() ?: return shape
    // For example, an outer radius of 12dp with a 4dp inset gives 8dp. A larger inset is clamped
    // to minRadius.
    return RoundedCornerShape((outer - inset).coerceAtLeast(minRadius))
}

/**
 * The theme's rounded shape for a [radius] step: scales [radius] by the ratio of the theme's button
 * radius to the default [ReferenceButtonRadius] step (`SM`). Square ([ThemeStyle.Pixel]) themes, or a
 * non-positive scale, get [RectangleShape].
 */
@Composable
fun themedShape(radius: Dp): Shape {
    val theme = LocalTheme.current
    if (theme.style == ThemeStyle.Pixel) return RectangleShape
    // A button radius twice SM doubles every radius step. An unreadable button radius leaves the
    // scale at 1.
    val scale = theme.buttonShape.cornerRadiusOrNull()?.div(ReferenceButtonRadius) ?: 1f
    return remember(radius, scale) {
        if (scale <= 0f) RectangleShape else RoundedCornerShape(radius * scale)
    }
}

/**
 * Chosen very large so that any percent-based corner resolves far beyond a realistic fixed radius.
 */
private val REF_SIZE = Size(1_000_000f, 1_000_000f)
private val ReferenceButtonRadius = Radii.SM
