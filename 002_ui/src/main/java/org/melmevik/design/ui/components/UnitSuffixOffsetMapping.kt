package org.melmevik.design.ui.components

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping

/**
 * Maps the edit buffer's indices straight through to the displayed value. The value
 * is the buffer plus a unit suffix, so offsets within the buffer already line up.
 * Anything past the buffer clamps to its end.
 */
private class UnitSuffixOffsetMapping(private val typed: AnnotatedString) : OffsetMapping {
    /**
     * Buffer offsets appear unchanged in the display, because the suffix only follows them.
     */
    override fun originalToTransformed(offset: Int): Int = offset
    /**
     * A caret inside the suffix maps to the buffer end, so buffer "12" shown as "12px" maps offset
     * 4 to 2.
     */
    override fun transformedToOriginal(offset: Int): Int = offset.coerceAtMost(typed.length)
}
