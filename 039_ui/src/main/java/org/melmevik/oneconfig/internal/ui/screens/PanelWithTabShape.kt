/*
 * Builds an outline for a panel with an optional centered tab rising above its top edge.
 * createOutline asks the base shape for an outline of the area below the tab only to read its
 * top-left corner radius, then traces one closed path: the panel's top-left corner, the tab with
 * outward fillets at its foot and rounded top corners, then the remaining panel corners. Every
 * corner is one cubic curve emitted by corner.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.min

/**
 * A shape that is a base rounded rectangle with a tab on the top edge, centered horizontally.
 *
 * The base shape is laid out below the tab, using the full width and the height minus [tabHeight].
 * Only the top-left corner radius of the base outline is used, and only if the base yields a rounded outline.
 *
 * @param base The base shape whose top-left corner radius is used for the panel corners
 * @param tabWidth The width of the tab. If null, no tab is drawn
 * @param tabHeight The height of the tab
 * @param tabRadius The radius of the tab edges
 */
internal class PanelWithTabShape(
        private val base: Shape,
        private val tabWidth: Float?,
        private val tabHeight: Float,
        private val tabRadius: Float
) : Shape {

    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        // The base is measured without the tab, so its radius fits the panel body that starts at y
        // = tabHeight.
        val panel = size.copy(height = size.height - tabHeight)
        val outline = base.createOutline(panel, layoutDirection, density)
        // Outlines that are not rounded give a null roundRect, so the radius falls back to 0 and
        // the panel corners are square.
        val rr = (outline as? Outline.Rounded)?.roundRect
        // Clamped to half the shorter side so opposite corners cannot overlap.
        val radius = (rr?.topLeftCornerRadius?.x ?: 0f)
                .coerceAtMost(min(panel.width, panel.height) / 2f)

        val path = Path()
        // Starts on the left edge just below the top-left corner; the bottom-left corner drawn
        // last meets this point through close.
        path.moveTo(0f, tabHeight + radius)
        corner(path, .5523f, 0f, tabHeight + radius, 0f, tabHeight, radius, tabHeight)

        if (tabWidth != null) {
            val startX = (size.width - tabWidth) / 2f
            val endX = startX + tabWidth

            val actualRadius = tabRadius.coerceAtMost(min(tabWidth, tabHeight) / 2f)
            // Keeps the fillet from reaching into the panel's top-left corner, and 0 when it
            // would. Example: width 200, tabWidth 60, tabHeight 20, tabRadius 10, radius 8 gives
            // startX 70, actualRadius 10 and offset min(10, 62) = 10.
            val actualYOffset = min(actualRadius, startX - radius).coerceAtLeast(0f)

            path.lineTo(startX - actualYOffset, tabHeight)
            corner(path, .5523f, startX - actualYOffset, tabHeight, startX, tabHeight, startX, tabHeight - actualYOffset)

            path.lineTo(startX, actualRadius)
            corner(path, .5523f, startX, actualRadius, startX, 0f, startX + actualRadius, 0f)

            path.lineTo(endX - actualRadius, 0f)
            corner(path, .5523f, endX - actualRadius, 0f, endX, 0f, endX, actualRadius)

            path.lineTo(endX, tabHeight - actualYOffset)
            corner(path, .5523f, endX, tabHeight - actualYOffset, endX, tabHeight, endX + actualYOffset, tabHeight)
        }

        path.lineTo(size.width - radius, tabHeight)
        corner(path, .5523f, size.width - radius, tabHeight, size.width, tabHeight, size.width, tabHeight + radius)

        path.lineTo(size.width, size.height - radius)
        corner(path, .5523f, size.width, size.height - radius, size.width, size.height, size.width - radius, size.height)

        path.lineTo(radius, size.height)
        corner(path, .5523f, radius, size.height, 0f, size.height, 0f, size.height - radius)

        path.close()
        return Outline.Generic(path)
    }

    override fun equals(other: Any?) = other is PanelWithTabShape && other.base == base
            && other.tabWidth == tabWidth && other.tabHeight == tabHeight && other.tabRadius == tabRadius

    override fun hashCode() = 31 * (31 * (31 * base.hashCode() + tabWidth.hashCode()) + tabHeight.hashCode()) + tabRadius.hashCode()

    /** Draws a corner from (x1, y1) to (x2, y2) around (xOffset, yOffset) as a cubic curve approximating a quarter circle. */
    private fun corner(path: Path, controlFactor: Float, x1: Float, y1: Float, xOffset: Float, yOffset: Float, x2: Float, y2: Float) {
        // Each control point is its endpoint moved controlFactor of the way toward the corner
        // point (xOffset, yOffset).
        val cx1 = (xOffset - x1) * controlFactor
        val cy1 = (yOffset - y1) * controlFactor

        val cx2 = (xOffset - x2) * controlFactor
        val cy2 = (yOffset - y2) * controlFactor

        path.cubicTo(x1 + cx1, y1 + cy1, x2 + cx2, y2 + cy2, x2, y2)
    }
}
