/*
 * Produces a shape with a square top edge that keeps the bottom corners of the wrapped shape.
 * Rounded outlines are rebuilt with zero top radii. Generic path outlines are drawn at double
 * height and clipped. Any other outline, such as a plain rectangle, passes through unchanged.
 * Equality follows the wrapped shape.
 */
package org.melmevik.design.ui.components

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/**
 * Flattens [base]'s top corner radii to zero, keeping only its rounded bottom.
 */
internal class HangingTabShape(private val base: Shape) : Shape {

    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        // The wrapped shape's outline type decides the route. A rectangle outline has no corners
        // to flatten, so the else branch returns it as is.
        when (val outline = base.createOutline(size, layoutDirection, density)) {
            is Outline.Rounded -> {
                val bl = outline.roundRect.bottomLeftCornerRadius
                val br = outline.roundRect.bottomRightCornerRadius
                // Only the bottom radii carry over. For example, a 12px-radius shape at 100x40
                // keeps 12px bottom corners and gets square top corners.
                return Outline.Rounded(
                    RoundRect(
                        rect = Rect(0f, 0f, size.width, size.height),
                        topLeft = CornerRadius.Zero,
                        topRight = CornerRadius.Zero,
                        bottomRight = br,
                        bottomLeft = bl,
                    )
                )
            }
            is Outline.Generic -> return squareTop(base, size, layoutDirection, density)
            else -> return outline
        }
    }

    /**
     * Fallback for generic outlines: builds [base] at twice the height, shifts it up
     * by one height and clips it to [size], so only its bottom half remains.
     */
    private fun squareTop(
        base: Shape,
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        val expanded = Path().apply {
            // At 100x40 this builds the outline at 100x80. Shifting it up by 40 leaves its lower
            // half over 0..40. Radii that scale with height come out as they would at the doubled
            // height.
            addOutline(
                base.createOutline(
                    Size(size.width, size.height * 2f),
                    layoutDirection,
                    density,
                )
            )
            translate(Offset(0f, -size.height))
        }
        val mask = Path().apply {
            addRect(Rect(0f, 0f, size.width, size.height))
        }
        // The intersection with the mask cuts away the shifted-up half, together with its rounded
        // top corners.
        return Outline.Generic(Path.combine(PathOperation.Intersect, expanded, mask))
    }

    /**
     * Equality and hashCode both depend only on base, so wrappers around equal shapes compare
     * equal and hash alike.
     */
    override fun equals(other: Any?): Boolean = other is HangingTabShape && other.base == base

    override fun hashCode(): Int = base.hashCode()
}
