/*
 * Captures everything openDialog needs in a function object that takes no arguments. The dialog
 * can then be opened wherever a plain () -> Unit callback is expected, and each call forwards the
 * same scope, states, text and data.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

import kotlinx.coroutines.CoroutineScope

import org.melmevik.oneconfig.internal.ui.api.settings.FileOptionData

private class FileOptionDialogOpener(
    private val scope: CoroutineScope,
    private val dialogOpen: MutableState<Boolean>,
    private val text: String,
    private val data: FileOptionData,
    private val value: MutableState<TextFieldValue>,
) : () -> Unit {

    override fun invoke() {
        openDialog(scope, dialogOpen, text, data, value)
    }
}
