package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * A non-interactive section heading entry in a menu.
 *
 * @param text The heading text.
 */
@ExperimentalDesignUiApi
class MenuHeading(
    val text: String,
) : MenuEntry
