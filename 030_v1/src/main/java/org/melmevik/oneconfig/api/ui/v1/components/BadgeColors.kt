/*
 * Deprecated holder of three badge colours, each defaulting to Color.Unspecified, compared by
 * value rather than by identity.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.graphics.Color
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.BadgeColors. This will be removed in a later release.",
    replaceWith = ReplaceWith("BadgeColors", "org.melmevik.design.ui.components.BadgeColors"),
)
@ExperimentalOneConfigUiApi
class BadgeColors(
    val container: Color = Color.Unspecified,
    val content: Color = Color.Unspecified,
    val border: Color = Color.Unspecified,
) {
    /**
     * Two instances are equal when all three colours match. Two default-constructed instances are
     * therefore equal.
     */
    override fun equals(other: Any?): Boolean =
        other is BadgeColors &&
            container == other.container &&
            content == other.content &&
            border == other.border

    /**
     * The colours are folded in the same order that equals checks them, using the multiplier 31.
     * Equal instances always get equal hashes, and swapping container with content usually changes
     * the hash.
     */
    override fun hashCode(): Int {
        var result = container.hashCode()
        result = 31 * result + content.hashCode()
        result = 31 * result + border.hashCode()
        return result
    }
}
