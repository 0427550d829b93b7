package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Moved to [org.melmevik.design.ui.components.MenuSeparator]. This will be removed in a later release.
 */
@ExperimentalOneConfigUiApi
@Deprecated(
	level = DeprecationLevel.WARNING,
	message = "Moved to design-ui as org.melmevik.design.ui.components.MenuSeparator. This will be removed in a later release.",
	replaceWith = ReplaceWith("MenuSeparator", "org.melmevik.design.ui.components.MenuSeparator"),
)
/**
 * As a data object it has a single instance, so `==` and `is` checks agree, and toString gives
 * "MenuSeparator".
 */
data object MenuSeparator : MenuEntry
