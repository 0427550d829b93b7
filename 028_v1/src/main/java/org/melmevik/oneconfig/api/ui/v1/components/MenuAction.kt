package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * One entry in a context menu.
 */
@ExperimentalOneConfigUiApi
class MenuAction(
    val label: String,
    val icon: String? = null,
    val detail: String? = null,
    /** Marks a destructive entry. */
    val danger: Boolean = false,
    val enabled: Boolean = true,
    val onClick: () -> Unit,
)
