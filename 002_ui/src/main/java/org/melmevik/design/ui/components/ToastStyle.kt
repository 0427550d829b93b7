package org.melmevik.design.ui.components

import androidx.compose.ui.graphics.Color
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * Visual overrides for a single [Toasts.show] call. Every field defaults to a
 * `Unspecified` colour or `null` icon.
 *
 * @property iconColor foreground colour for the leading icon glyph.
 * @property borderColor outline colour for the toast's border.
 * @property icon optional override for the leading icon.
 */
@ExperimentalDesignUiApi
class ToastStyle(
    val icon: String? = null,
    val iconColor: Color = Color.Unspecified,
    val borderColor: Color = Color.Unspecified,
) {
    /**
     * Value equality over all three fields, so separately built identical styles compare equal.
     */
    override fun equals(other: Any?): Boolean =
        other is ToastStyle && other.icon == icon && other.iconColor == iconColor && other.borderColor == borderColor

    override fun hashCode(): Int {
        var result = icon?.hashCode() ?: 0
        // Uses the usual 31 multiplier; any new field must join both equals and hashCode.
        result = 31 * result + iconColor.hashCode()
        result = 31 * result + borderColor.hashCode()
        return result
    }

}
