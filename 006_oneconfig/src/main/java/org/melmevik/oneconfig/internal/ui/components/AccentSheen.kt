package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/** A light sheen over the upper half of an accent-filled surface, at [alpha]. */
fun Modifier.accentSheen(alpha: Float = 1f): Modifier = drawWithContent {
    drawContent()
    if (alpha > 0f) {
        drawRect(
            Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.16f), Color.Transparent), endY = size.height / 2),
            alpha = alpha.coerceIn(0f, 1f),
        )
    }
}
