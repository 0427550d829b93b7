package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.ceil

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme

/**
 * Draws a transparency checkerboard behind this node, clipped to its bounds, using the theme's
 * checker colors.
 *
 * @param cell the edge length of one square, default six dp.
 */
@ExperimentalOneConfigUiApi
@Composable
fun Modifier.transparencyCheckerboard(cell: Dp = 6.dp): Modifier {
    val theme = OneConfigTheme.current
    val light = theme.checkerLight
    val dark = theme.checkerDark
    // Keyed on the cell size and both colors, so the draw lambda is rebuilt only when one of them
    // changes.
    val onDraw = remember<DrawScope.() -> Unit>(cell, dark, light) {
        draw@{
            val px = cell.toPx()
            // A zero or negative cell would give a non-finite or negative grid, so nothing is
            // drawn.
            if (px <= 0f) return@draw
            withTransform({ clipRect(0f, 0f, size.width, size.height) }) {
                // Fill with the dark color, then paint the light squares on alternating cells.
                drawRect(dark)
                // Rounding up covers a partial last column or row; the clip trims the overhang. A
                // 20px width with 6px cells gives 4 columns, the last one cut to 2px.
                val columns = ceil(size.width / px).toInt()
                val rows = ceil(size.height / px).toInt()
                val square = Size(px, px)
                for (row in 0 until rows) {
                    // Starting at row % 2 shifts each row by one cell: row 0 lights columns 0, 2,
                    // 4 and row 1 lights 1, 3, 5.
                    for (column in (row % 2) until columns step 2) {
                        drawRect(
                            color = light,
                            topLeft = Offset(column * px, row * px),
                            size = square,
                        )
                    }
                }
            }
        }
    }
    return drawBehind(onDraw)
}
