package org.melmevik.design.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester

/** Mutable membership record for one interactive menu row. Identity is the instance; the label is used for type-ahead. */
class MenuNavItem(val level: MenuNavLevel) {
    val focus = FocusRequester()
    var label = ""
    var enabled = true
    var hasSubmenu = false
    var activate: () -> Unit = {}

    // Position reported by the row itself; UNPLACED until it is laid out.
    var top: Int = UNPLACED
    var left: Int = 0

    /** Registration sequence number. */
    var seq: Int = 0

    /** Changed whenever this item should be scrolled into view; the row observes it and runs the request. */
    var revealRequest by mutableIntStateOf(0)
}
