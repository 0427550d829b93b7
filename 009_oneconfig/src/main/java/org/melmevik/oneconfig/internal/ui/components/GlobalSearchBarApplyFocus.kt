/*
 * Carries out a pending focus request from the shell search: after one frame it clears focus for
 * Unfocus, or else selects all text when asked and focuses the field if needed, then consumes the
 * request.
 */
package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import org.melmevik.oneconfig.internal.ui.shell.SearchFocus
import org.melmevik.oneconfig.internal.ui.shell.ShellSearch

internal suspend fun globalSearchBarApplyFocus(
    search: ShellSearch,
    focusManager: FocusManager,
    focusRequester: FocusRequester,
    isFocused: State<Boolean>,
    searchText: MutableState<TextFieldValue>,
) {
    // With no pending request this returns at once, and nothing is consumed.
    val request = search.focusRequest ?: return
    // Apply the focus request one frame later.
    withFrameNanos {}
    when (request) {
        SearchFocus.Unfocus -> if (isFocused.value) focusManager.clearFocus()
        else -> {
            if (request == SearchFocus.SelectAll) {
                // The selection runs from 0 to the text length, so the text "abc" gets
                // TextRange(0, 3).
                searchText.value = searchText.value.copy(selection = TextRange(0, searchText.value.text.length))
            }
            if (!isFocused.value) {
                try {
                    focusRequester.requestFocus()
                } catch (e: IllegalStateException) {
                    // The requester isn't attached to a focusable node; drop the request.
                }
            }
        }
    }
    // Reached on every branch, including when requestFocus throws and the request is dropped.
    search.consumeFocusRequest()
}
