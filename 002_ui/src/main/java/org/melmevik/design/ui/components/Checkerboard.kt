package org.melmevik.design.ui.components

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
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.theme.PolyTheme
import kotlin.math.ceil

/**
 * Draws a checkerboard of [cell]-sized squares behind the content, in the theme's checker tones
 * (see [org.melmevik.design.ui.theme.PolyTheme]), so that transparency in the content stays visible.
 */
@ExperimentalDesignUiApi
@Composable
fun Modifier.transparencyCheckerboard(cell: Dp = 6.dp): Modifier {
    val theme = PolyTheme.current
    val light = theme.checkerLight
    val dark = theme.checkerDark
    // Keyed on cell and both colours so the draw lambda is rebuilt only when one of them changes,
    // not on every recomposition.
    val onDraw: DrawScope.() -> Unit = remember(cell, dark, light) {
        draw@{
            val cellPx = cell.toPx()
            // A zero or negative cell would make the column count Int.MAX_VALUE, so nothing is
            // drawn at all, not even the dark fill.
            if (cellPx <= 0f) return@draw
            // Clip to the element's own bounds so the grid can't draw outside it.
            withTransform({ clipRect(0f, 0f, size.width, size.height) }) {
                // Fill everything dark, then draw only the light cells on top, halving the rects
                // drawn.
                drawRect(color = dark)
                // Round up so a partial cell at the edge is still covered; the clip trims it.
                // Width 20px with 6px cells gives 4 columns, the last showing 2px.
                val cols = ceil(size.width / cellPx).toInt()
                val rows = ceil(size.height / cellPx).toInt()
                val cellSize = Size(cellPx, cellPx)
                // checkerboard: offset phase on alternate rows
                for (row in 0 until rows) {
                    // Even rows start light at column 0, odd rows at column 1, giving the
                    // alternating pattern.
                    for (col in (row % 2) until cols step 2) {
                        drawRect(color = light, topLeft = Offset(col * cellPx, row * cellPx), size = cellSize)
                    }
                }
            }
        }
    }
    return drawBehind(onDraw)
}
