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

private fun applyCustomTheme(spec: CustomThemeSpec) {
    CustomThemes.update(spec)
}

/** Draw a miniature “window” showing what the theme looks like. */
private fun DrawScope.drawCustomThemePreview(
    cfg: CustomThemeSpec,
    themeAccent: Color,
    shape: Dp
) {
    val r = shape.toPx()
    val radius = CornerRadius(r)
    // Small bars keep a fixed 1dp radius whatever shape is passed.
    val smallR = CornerRadius(1.dp.toPx())
    val pad = size.width * 0.04f

    // Background card
    drawRoundRect(cfg.background, radius = CornerRadius(r * 1.5f))
    drawRoundRect(
        cfg.border,
        radius = CornerRadius(r * 1.5f),
        style = Stroke(width = 1f)
    )
    // Sidebar
    val sidebarW = size.width * 0.24f
    drawRoundRect(
        cfg.surface,
        topLeft = Offset(pad, pad),
        size = Size(sidebarW, size.height - pad * 2),
        radius = radius
    )
    // Sidebar items
    val itemH = size.height * 0.05f
    // Item 1 uses the accent to show a selected entry.
    repeat(5) { i ->
        drawRoundRect(
            if (i == 1) themeAccent else cfg.textSecondary,
            topLeft = Offset(pad * 2f, pad * 2.5f + i * size.height * 0.13f),
            size = Size(sidebarW - pad * 2f, itemH),
            radius = smallR
        )
    }
    // Right panel
    val panelX = pad * 2f + sidebarW
    // Title
    drawRoundRect(
        cfg.text,
        topLeft = Offset(panelX, pad * 1.5f),
        size = Size(size.width * 0.28f, itemH * 1.2f),
        radius = smallR
    )
    // Card grid
    val cardTop = pad * 2.5f + itemH * 1.2f
    val cols = 3
    val rows = 2
    val gap = pad * 0.8f
    // Cards fill the panel minus the right pad and two gaps. For a width of 200: pad 8, sidebar
    // 48, panelX 64, gap 6.4, so cardW = (200 − 64 − 8 − 12.8) / 3 = 38.4.
    val cardW =
        (size.width - panelX - pad - gap * (cols - 1)) / cols
    val cardH =
        (size.height - cardTop - pad - gap * (rows - 1)) / rows
    repeat(rows) { row ->
        repeat(cols) { col ->
            val topLeft = Offset(
                panelX + col * (cardW + gap),
                cardTop + row * (cardH + gap)
            )
            drawRoundRect(
                cfg.surface,
                topLeft = topLeft,
                size = Size(cardW, cardH),
                radius = radius
            )
            // The outline is drawn after the fill so the stroke stays visible on top.
            drawRoundRect(
                cfg.border,
                topLeft = topLeft,
                size = Size(cardW, cardH),
                radius = radius,
                style = Stroke(width = 1f)
            )
            drawRoundRect(
                themeAccent,
                topLeft = Offset(
                    topLeft.x + cardW * 0.15f,
                    topLeft.y + cardH * 0.7f
                ),
                size = Size(cardW * 0.7f, itemH * 0.9f),
                radius = smallR
            )
            drawRoundRect(
                cfg.textSecondary,
                topLeft = Offset(
                    topLeft.x + cardW * 0.15f,
                    topLeft.y + cardH * 0.3f
                ),
                size = Size(cardW * 0.5f, itemH * 0.7f),
                radius = smallR
            )
        }
    }
}

/** Sanitise the theme name (no MC formatting codes, no control chars, max 24 chars). */
private fun onThemeNameChanged(
    spec: CustomThemeSpec,
    nameState: MutableState<String>,
    value: String,
    update: (CustomThemeSpec) -> Unit
) {
    // Filter runs before take, so the 24-character cap counts only kept characters. Only the §
    // itself is dropped, so "§aRed" becomes "aRed".
    val cleaned = value
        .filter { it != '§' && !it.isISOControl() }
        .take(24)
    nameState.value = cleaned
    // The field always shows the cleaned text, but a blank or all-whitespace name is never pushed,
    // so the spec keeps its last non-blank name.
    if (cleaned.isNotBlank()) update(spec.copy(name = cleaned))
}
