/*
 * Wraps a list of MenuAction values as a single menu entry, shown as a row of icons.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * A row of [MenuAction]s shown as icons.
 */
/** @see org.melmevik.design.ui.components.MenuIconRow */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.MenuIconRow. This will be removed in a later release.",
    replaceWith = ReplaceWith("MenuIconRow", "org.melmevik.design.ui.components.MenuIconRow"),
)
/**
 * The constructor checks nothing, so an empty list is accepted.
 */
@ExperimentalOneConfigUiApi
class MenuIconRow(
    val items: List<MenuAction>,
) : MenuEntry
