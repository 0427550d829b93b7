/*
 * Draws a small mock-up of a window in a custom theme's colours and handles name edits in the
 * theme editor. The preview sizes every shape from the canvas width and height, so it scales with
 * whatever area it is given. Name edits update the text state first and pass the renamed spec to
 * the caller's update function.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec
import org.melmevik.oneconfig.internal.ui.themes.CustomThemes

private fun DrawScope.drawThemePreview(spec: CustomThemeSpec, corner: Dp, accent: Color) {
    val cr = CornerRadius(corner.toPx(), corner.toPx())
    val sm = CornerRadius(1.dp.toPx(), 1.dp.toPx())
    val w = size.width
    val h = size.height
    // Padding is 4% of the width and drives most offsets; for example, at a width of 200 px it is
    // 8 px and the sidebar is 48 px wide.
    val pad = w * 0.04f
    // Window background.
    drawRoundRect(spec.background, cornerRadius = CornerRadius(corner.toPx() * 1.5f))
    // Drawn after the fill so the 1 px outline sits on top of the background.
    drawRoundRect(spec.border, cornerRadius = CornerRadius(corner.toPx() * 1.5f), style = Stroke(1f))
    // Sidebar.
    val sideW = w * 0.24f
    drawRoundRect(
        color = spec.surface, topLeft = Offset(pad, pad), size = Size(sideW, h - pad * 2),
        cornerRadius = cr,
    )
    val barH = h * 0.05f
    // Five sidebar rows spaced 13% of the height apart, with the second row shown as the selected
    // item in the accent colour.
    for (i in 0..4) {
        drawRoundRect(
            color = if (i == 1) accent else spec.textSecondary,
            topLeft = Offset(pad * 2, pad * 2.5f + i * h * 0.13f),
            size = Size(sideW - pad * 2, barH),
            cornerRadius = sm,
        )
    }
    // Content area: title + a 3×2 grid of cards.
    val contentX = pad * 2 + sideW
    drawRoundRect(
        color = spec.text, topLeft = Offset(contentX, pad * 1.5f),
        size = Size(w * 0.28f, barH * 1.2f), cornerRadius = sm,
    )
    val gx = contentX
    val gy = pad * 2.5f + barH * 1.2f
    val cols = 3; val rows = 2
    val gap = pad * 0.8f
    // Card size is what remains after the sidebar, the right padding and the gaps, split evenly.
    // At a width of 200 px, contentX is 64 and gap is 6.4, so cardW is (200−64−8−12.8)/3 = 38.4.
    val cardW = (w - contentX - pad - gap * (cols - 1)) / cols
    val cardH = (h - gy - pad - gap * (rows - 1)) / rows
    for (r in 0 until rows) for (c in 0 until cols) {
        val ox = gx + c * (cardW + gap)
        val oy = gy + r * (cardH + gap)
        drawRoundRect(spec.surface, topLeft = Offset(ox, oy), size = Size(cardW, cardH), cornerRadius = cr)
        drawRoundRect(spec.border, topLeft = Offset(ox, oy), size = Size(cardW, cardH), cornerRadius = cr, style = Stroke(1f))
        // Card accents: a coloured bar + text bars.
        drawRoundRect(accent, topLeft = Offset(ox + cardW * 0.15f, oy + cardH * 0.7f),
            size = Size(cardW * 0.7f, barH * 0.9f), cornerRadius = sm)
        drawRoundRect(spec.textSecondary, topLeft = Offset(ox + cardW * 0.15f, oy + cardH * 0.3f),
            size = Size(cardW * 0.5f, barH * 0.7f), cornerRadius = sm)
    }
}

/**
 * Hands the spec to CustomThemes.update unchanged, with no checks here.
 */
private fun updateTheme(new: CustomThemeSpec) {
    CustomThemes.update(new)
}

/** Sanitises a name typed in the editor: drops §-codes and control characters and keeps at
 *  most 24 characters. The text field always shows the cleaned text; the theme is only
 *  renamed when the cleaned name is not blank. */
private fun onNameChange(
    update: (CustomThemeSpec) -> Unit,
    spec: CustomThemeSpec,
    textState: MutableState<String>,
    value: String,
) {
    // Filtering happens before take, so the 24-character limit counts only the kept characters.
    val clean = value.filter { it != '§' && !it.isISOControl() }.take(24)
    textState.value = clean
    if (clean.isNotBlank()) {
        update(spec.copy(name = clean))
    }
}
