package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * A section heading entry in a menu.
 *
 * @param text The heading text.
 */
/** @see org.melmevik.design.ui.components.MenuHeading */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.MenuHeading. This will be removed in a later release.",
    replaceWith = ReplaceWith("MenuHeading", "org.melmevik.design.ui.components.MenuHeading"),
)
/**
 * Holds only the heading text; as a MenuEntry it can share a list with other entries.
 */
@ExperimentalOneConfigUiApi
class MenuHeading(
    val text: String,
) : MenuEntry
