package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * A mutually exclusive group of selectable options in a menu.
 *
 * @param options the choices, in display order.
 * @param selected the currently selected option.
 * @param label maps an option to its displayed string.
 * @param onSelect called with the picked option.
 * @param closeOnSelect whether picking an option closes the menu (default `true`).
 */
@ExperimentalDesignUiApi
class MenuRadioGroup<T>(
    val options: List<T>,
    val selected: T,
    val label: (T) -> String,
    val onSelect: (T) -> Unit,
    val closeOnSelect: Boolean = true,
) : MenuEntry
