/*
 * Keeps a FocusRequester and a focused flag; restoreFocus requests focus, swallowing any thrown
 * failure.
 */
package org.melmevik.design.ui.components

import androidx.compose.ui.focus.FocusRequester

class PopupTrigger {

    val focusRequester = FocusRequester()
    var focused = false

    fun restoreFocus() {
        runCatching {
            focusRequester.requestFocus()
        }
    }
}
