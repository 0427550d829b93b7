/*
 * Defines a deprecated menu entry offering one choice among options, holding the current value, a
 * label function and a selection callback.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Moved to [org.melmevik.design.ui.components.MenuRadioGroup]. This will be removed in a later release.
 */
@ExperimentalOneConfigUiApi
@Deprecated(
	level = DeprecationLevel.WARNING,
	message = "Moved to design-ui as org.melmevik.design.ui.components.MenuRadioGroup. This will be removed in a later release.",
	replaceWith = ReplaceWith("MenuRadioGroup", "org.melmevik.design.ui.components.MenuRadioGroup"),
)
/**
 * Stores its values only; as a MenuEntry it reaches design-ui through toKit in MenuList, and
 * closeOnSelect defaults to true.
 */
class MenuRadioGroup<T>(
	val options: List<T>,
	val selected: T,
	val label: (T) -> String,
	val onSelect: (T) -> Unit,
	val closeOnSelect: Boolean = true,
) : MenuEntry
