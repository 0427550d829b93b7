/*
 * Consumes the one-shot focus flag set by the search action: focus is requested once, then the
 * flag is cleared.
 */
package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.ui.focus.FocusRequester
import org.melmevik.oneconfig.internal.ui.shell.ShellState

internal fun focusSearchFieldIfRequested(focusRequester: FocusRequester) {
    if (!ShellState.focusSearchField) return

    focusRequester.requestFocus()
    ShellState.focusSearchField = false
}
