package org.melmevik.design.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester

/**
 * The focus tracking shared by a set of choice controls: one [FocusRequester] per item, and the index
 * of the focused item in [focused].
 */
class ChoiceFocus(count: Int) {
    /**
     * Sized once at construction; item i uses requesters[i], so a changed item count needs a new
     * ChoiceFocus.
     */
    val requesters = List(count) { FocusRequester() }

    /** The index of the focused item, or -1. */
    var focused by mutableIntStateOf(-1)
}
