package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester

/**
 * The focus state for a group of choice controls: one [FocusRequester] per choice and the
 * index of the focused one.
 */
class ChoiceFocus(count: Int) {
    /**
     * The count is fixed at construction, so valid focused indices are 0 until count.
     */
    val requesters: List<FocusRequester> = List(count) { FocusRequester() }

    /** Index of the focused choice, or `-1`. */
    var focused by mutableIntStateOf(-1)
}
