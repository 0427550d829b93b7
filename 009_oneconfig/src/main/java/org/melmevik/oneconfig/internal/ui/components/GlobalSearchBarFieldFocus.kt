/*
 * Passes the field's current focused state to the shell search through updateFieldFocused.
 */
package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.runtime.State
import org.melmevik.oneconfig.internal.ui.shell.ShellSearch

internal fun globalSearchBarFieldFocus(
    search: ShellSearch,
    isFocused: State<Boolean>,
) {
    search.updateFieldFocused(isFocused.value)
}
