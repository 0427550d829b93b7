package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * A menu entry holding a row of [MenuAction] items.
 */
@ExperimentalDesignUiApi
class MenuIconRow(
    val items: List<MenuAction>,
) : MenuEntry
