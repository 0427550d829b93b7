/*
 * Two-value size choice for menu items, returned by MenuDefaults.size after toOld conversion.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/** @see org.melmevik.design.ui.components.MenuItemSize */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.MenuItemSize. This will be removed in a later release.",
    replaceWith = ReplaceWith("MenuItemSize", "org.melmevik.design.ui.components.MenuItemSize"),
)
@ExperimentalOneConfigUiApi
enum class MenuItemSize {
    /**
     * Declaration order sets the ordinals: Compact is 0 and Regular is 1.
     */
    Compact,
    Regular,
}
