package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * One entry in a [Menu] popup: a [MenuAction], [MenuHeading], [MenuSeparator],
 * [MenuRadioGroup], [MenuIconRow] or [MenuCustomItem].
 */
@ExperimentalDesignUiApi
sealed interface MenuEntry
