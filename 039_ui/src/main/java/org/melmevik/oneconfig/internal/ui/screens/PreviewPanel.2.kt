/*
 * Draws dot patterns for a preview panel's drag and resize grips. The grip helpers are DrawScope
 * extensions that lay out dots from the current canvas size. (The panel's tab button is in
 * PreviewPanel.6.kt.)
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.components.Icon

internal fun DrawScope.dragGrip(color: Color) {
    val r = 1.dp.toPx()
    val step = 4.dp.toPx()
    val cols = 3
    val rows = 2
    // Centers the 3 by 2 grid: the columns span 2 steps (8dp), so startX is the center minus 4dp.
    val startX = size.width / 2f - step * (cols - 1) / 2f
    val startY = size.height / 2f - step * (rows - 1) / 2f
    for (row in 0 until rows) {
        for (col in 0 until cols) {
            drawCircle(color, r, Offset(startX + col * step, startY + row * step))
        }
    }
}

internal fun DrawScope.resizeGrip(right: Boolean, bottom: Boolean, color: Color, cornerRadius: Float) {
    val r = 1.dp.toPx()
    val step = 3.5.dp.toPx()
    // The inset grows with the corner radius to keep dots clear of a rounded corner; a radius of
    // 10px adds 4px.
    val pad = 3.dp.toPx() + cornerRadius * 0.4f
    // Triangle of dots anchored at the chosen corner: 3 + 2 + 1
    for (a in 0 until 3) {
        // The inner bound shrinks as a grows, giving three, two, then one dot wherever a plus b is
        // at most 2.
        for (b in 0..(2 - a)) {
            val dotX = pad + a * step
            val dotY = pad + b * step
            // Offsets are measured from the right or bottom edge when those flags are set,
            // mirroring the triangle into that corner.
            val x = if (right) size.width - dotX else dotX
            val y = if (bottom) size.height - dotY else dotY
            drawCircle(color, r, Offset(x, y))
        }
    }
}
