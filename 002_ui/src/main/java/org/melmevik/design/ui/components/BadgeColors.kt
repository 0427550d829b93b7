/*
 * Three badge colors that all default to Color.Unspecified, compared by value rather than
 * identity.
 */
package org.melmevik.design.ui.components

import androidx.compose.ui.graphics.Color
import org.melmevik.design.ui.ExperimentalDesignUiApi

@ExperimentalDesignUiApi
class BadgeColors(
    val container: Color = Color.Unspecified,
    val content: Color = Color.Unspecified,
    val border: Color = Color.Unspecified,
) {
    /**
     * Two instances are equal when container, content and border all match, even though this is
     * not a data class.
     */
    override fun equals(other: Any?) = other is BadgeColors &&
        container == other.container &&
        content == other.content &&
        border == other.border

    /**
     * Hashes the three colors in the same order with a multiplier of 31, so equal instances hash
     * alike.
     */
    override fun hashCode() =
        ((container.hashCode() * 31 + content.hashCode()) * 31) + border.hashCode()
}
