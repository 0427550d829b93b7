/*
 * Sends the field's plain text to the shell search, leaving out the TextFieldValue's selection.
 */
package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import org.melmevik.oneconfig.internal.ui.shell.ShellSearch

internal fun globalSearchBarUpdateSearch(
    search: ShellSearch,
    searchText: MutableState<TextFieldValue>,
) {
    search.update(searchText.value.text)
}
