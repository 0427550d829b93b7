/*
 * Draws preview thumbnails for the custom theme editor: a placeholder with a dashed outline and
 * prompt text, and a miniature app window painted from a CustomThemeSpec. The placeholder takes
 * its colors and text style from the current UITheme. The window preview uses only its arguments,
 * and all its geometry is a fraction of the canvas size, so it scales to any size.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec
import org.melmevik.oneconfig.internal.ui.themes.LocalUITheme
import org.melmevik.oneconfig.internal.ui.themes.UITheme

@Composable
private fun EmptyCustomPreview(modifier: Modifier) {
    val theme: UITheme = LocalUITheme.current
    Box(modifier) {
        // Dashed placeholder outline
        Canvas(Modifier.matchParentSize()) {
            val r = CornerRadius(8.dp.toPx(), 8.dp.toPx())
            // Draws a 1.5dp outline as repeating 6dp dashes with 4dp gaps.
            drawRoundRect(color = theme.borderColor, cornerRadius = r, style = Stroke(width = 1.5.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 4.dp.toPx()))))
        }
        BasicText("Pick base +\ncolors", modifier = Modifier.align(Alignment.Center), style = theme.caption.copy(color = theme.textMuted, textAlign = TextAlign.Center))
    }
}

/**
 * Must run inside a draw scope. The corner sets the panel and card radius, and the outer window
 * uses 1.5 times that radius.
 */
private fun DrawScope.customThemePreviewDraw(s: CustomThemeSpec, accent: Color, corner: Dp) {
    val r = CornerRadius(corner.toPx())
    val line = CornerRadius(1.dp.toPx())
    // Padding is 4% of the width. For example, a 200px width gives 8px of padding.
    val pad = size.width * 0.04f

    // Background window
    drawRoundRect(s.background, cornerRadius = CornerRadius(corner.toPx() * 1.5f))
    drawRoundRect(
        s.border,
        cornerRadius = CornerRadius(corner.toPx() * 1.5f),
        style = Stroke(width = 1f),
    )
    // Side panel
    val panW = size.width * 0.24f
    drawRoundRect(s.surface, topLeft = Offset(pad, pad), size = Size(panW, size.height - pad * 2), cornerRadius = r)
    // Fake tabs
    val tabH = size.height * 0.05f
    repeat(5) { i ->
        val ty = pad * 2.5f + i * size.height * 0.13f
        val c = if (i == 1) accent else s.textSecondary
        drawRoundRect(c, topLeft = Offset(pad * 2, ty), size = Size(panW - pad * 2, tabH), cornerRadius = line)
    }
    // Header
    val contentX = pad * 2 + panW
    drawRoundRect(s.text, topLeft = Offset(contentX, pad * 1.5f), size = Size(size.width * 0.28f, tabH * 1.2f), cornerRadius = line)
    // Cards
    val cTop = pad * 2.5f + tabH * 1.2f
    val cols = 3; val rows = 2
    val cGap = pad * 0.8f
    // With a width of 200: pad is 8, panW is 48, contentX is 64 and cGap is 6.4, so cW = (200 − 64
    // − 8 − 12.8) / 3 = 38.4.
    val cW = (size.width - contentX - pad - cGap * (cols - 1)) / cols
    val cH = (size.height - cTop - pad - cGap * (rows - 1)) / rows
    repeat(rows) { row ->
        repeat(cols) { col ->
            val cx = contentX + col * (cW + cGap)
            val cy = cTop + row * (cH + cGap)
            drawRoundRect(s.surface, topLeft = Offset(cx, cy), size = Size(cW, cH), cornerRadius = r)
            // The border is drawn after the fill, so it stays visible on top of it.
            drawRoundRect(s.border, topLeft = Offset(cx, cy), size = Size(cW, cH), cornerRadius = r, style = Stroke(width = 1f))
            // Fake slider accent
            drawRoundRect(accent, topLeft = Offset(cx + cW * 0.15f, cy + cH * 0.70f), size = Size(cW * 0.70f, tabH * 0.9f), cornerRadius = line)
            // Fake label
            drawRoundRect(s.textSecondary, topLeft = Offset(cx + cW * 0.15f, cy + cH * 0.30f), size = Size(cW * 0.50f, tabH * 0.7f), cornerRadius = line)
        }
    }
}
