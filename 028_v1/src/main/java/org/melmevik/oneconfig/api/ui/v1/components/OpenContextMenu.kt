package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.unit.IntOffset

/**
 * The currently open context menu: its [at] anchor and its [items].
 */
internal class OpenContextMenu(
    val at: IntOffset,
    val items: List<MenuAction>,
)
