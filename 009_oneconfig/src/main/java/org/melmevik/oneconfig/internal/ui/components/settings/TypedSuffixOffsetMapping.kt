/*
 * Maps cursor offsets unchanged into the transformed text and clamps offsets coming back to the
 * typed text's length.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping

class TypedSuffixOffsetMapping internal constructor(private val typed: AnnotatedString) : OffsetMapping {
    override fun originalToTransformed(offset: Int) = offset
    /**
     * Example: with a typed length of 4, offset 7 maps back to 4.
     */
    override fun transformedToOriginal(offset: Int) = offset.coerceAtMost(typed.length)
}
