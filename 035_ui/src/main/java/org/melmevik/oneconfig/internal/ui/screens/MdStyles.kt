package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Text and span styles used to render markdown: body text, headings and inline bold, italic, code and link spans.
 */
internal data class MdStyles(
    val body: TextStyle,
    val headingColor: Color,
    val bold: SpanStyle,
    val italic: SpanStyle,
    val code: SpanStyle,
    val link: SpanStyle,
) {
    /**
     * Level 1 gives 18sp SemiBold and level 2 gives 15sp Medium. Any other level, including 0 or
     * negative, gives 13sp Medium. All keep body's other attributes.
     */
    fun heading(level: Int): TextStyle = when (level) {
        1 -> body.copy(color = headingColor, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        2 -> body.copy(color = headingColor, fontSize = 15.sp, fontWeight = FontWeight.Medium)
        else -> body.copy(color = headingColor, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}
