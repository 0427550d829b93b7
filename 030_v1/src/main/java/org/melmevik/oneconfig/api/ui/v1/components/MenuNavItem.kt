package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester

/** Mutable membership record for one interactive control. Identity is the instance; the label is used for type-ahead. */
internal class MenuNavItem(val level: MenuNavLevel) {
    val focus = FocusRequester()
    var label = ""
    var enabled = true
    var hasSubmenu = false
    var activate: () -> Unit = {}

    // Position reported by the control itself.
    var top: Int = Int.MIN_VALUE
    var left: Int = 0

    /** Registration sequence number. */
    var seq: Int = 0

    /** Changed whenever this item should be scrolled into view; the control observes it and runs the request. */
    var revealRequest by mutableIntStateOf(0)
}
