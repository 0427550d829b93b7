/*
 * Wraps another Shape and, when its outline is rounded, rebuilds it as a full-size rounded
 * rectangle with one uniform radius. That radius is capped at MAX_CORNER_FRACTION of the shorter
 * side. Other outlines pass through unchanged, and equality follows the wrapped shape.
 */
package org.melmevik.design.ui.components

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/**
 * Caps a rounded shape's corner radius to a fraction of the rectangle it fills, so a corner scales with the button's actual size.
 */
internal class ProportionalCornerShape(private val base: Shape) : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val outline = base.createOutline(size, layoutDirection, density)
        // Rectangle and generic outlines skip the capping entirely.
        if (outline !is Outline.Rounded) return outline

        // Only the top-left corner is read, and the smallest of its x, y and the cap becomes every
        // corner's radius.
        val radius = outline.roundRect.topLeftCornerRadius.let { corner ->
            minOf(corner.x, corner.y, size.minDimension * MAX_CORNER_FRACTION)
        }
        return Outline.Rounded(
            RoundRect(
                left = 0f,
                top = 0f,
                right = size.width,
                bottom = size.height,
                cornerRadius = CornerRadius(radius),
            ),
        )
    }

    /**
     * Two wrappers around equal bases compare equal, and hashCode matches.
     */
    override fun equals(other: Any?): Boolean = other is ProportionalCornerShape && other.base == base
    override fun hashCode(): Int = base.hashCode()
}
