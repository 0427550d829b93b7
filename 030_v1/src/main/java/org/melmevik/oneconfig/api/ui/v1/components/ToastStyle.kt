/*
 * Holds an optional icon plus icon and border colours for a toast, and compares styles by value,
 * so two styles with equal fields count as equal.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.graphics.Color
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.ToastStyle. This will be removed in a later release.",
    replaceWith = ReplaceWith("ToastStyle", "org.melmevik.design.ui.components.ToastStyle"),
)
@ExperimentalOneConfigUiApi
class ToastStyle(
    val icon: String? = null,
    val iconColor: Color = Color.Unspecified,
    val borderColor: Color = Color.Unspecified,
) {
    override fun equals(other: Any?): Boolean = other is ToastStyle &&
        other.icon == icon &&
        other.iconColor == iconColor &&
        other.borderColor == borderColor

    /**
     * Mixes the three field hashes with multiplier 31 and counts a null icon as 0, so styles that
     * equals() treats as equal hash alike.
     */
    override fun hashCode(): Int = 31 * (31 * (icon?.hashCode() ?: 0) + iconColor.hashCode()) + borderColor.hashCode()
}
