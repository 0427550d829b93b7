/*
 * Rewrites the field from the search query only when the texts differ, so matching text keeps the
 * field's current selection.
 */
package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import org.melmevik.oneconfig.internal.ui.shell.ShellSearch

internal fun globalSearchBarSyncText(
    search: ShellSearch,
    searchText: MutableState<TextFieldValue>,
) {
    if (search.query != searchText.value.text) {
        searchText.value = searchFieldValue(search.query)
    }
}
