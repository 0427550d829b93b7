/*
 * Common supertype for menu entries such as MenuHeading and MenuIconRow; it declares no members.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/** @see org.melmevik.design.ui.components.MenuEntry */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.MenuEntry. This will be removed in a later release.",
    replaceWith = ReplaceWith("MenuEntry", "org.melmevik.design.ui.components.MenuEntry"),
)
/**
 * Sealed, so implementations must live in this module and package.
 */
@ExperimentalOneConfigUiApi
sealed interface MenuEntry {

}
