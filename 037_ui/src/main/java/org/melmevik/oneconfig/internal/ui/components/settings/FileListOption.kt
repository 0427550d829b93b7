/*
 * Opens a native folder or file chooser, chosen by the directory flag in the option data, and
 * returns the selected Path or null.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import java.nio.file.Path

import org.melmevik.oneconfig.api.ui.v1.api.TinyFdApi
import org.melmevik.oneconfig.internal.ui.api.settings.FileListOptionData

private fun selectedPath(
    current: String,
    data: FileListOptionData,
): Path? {
    val api = TinyFdApi.getInstance()
    // A blank current value is passed on as null rather than as an empty or whitespace string.
    val start = current.ifBlank { null }
    return if (data.directory) {
        api.openFolderSelector(data.dialogTitle, start)
    } else {
        api.openFileSelector(data.dialogTitle, start, data.filterPatterns, data.filterName)
    }
}
