/*
 * Edits a file or folder path setting as a text field kept in step with data.strProp, with
 * trailing buttons that clear the path or open a native picker. Typing, clearing and picking all
 * go through update, which writes the local text state and then the property. The picker runs in a
 * coroutine from the composable's scope, with the blocking call on the IO dispatcher. A remembered
 * dialogOpen flag, shared with openDialog, blocks a second picker until the first one returns.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.IconButton
import org.melmevik.design.ui.components.TextField
import org.melmevik.design.ui.internal.components.iconButtonLabel
import org.melmevik.oneconfig.internal.ui.themes.localTheme
import org.melmevik.oneconfig.api.ui.v1.api.TinyFdApi
import org.melmevik.oneconfig.internal.ui.api.settings.FileOptionData
import org.melmevik.oneconfig.internal.ui.api.shown

@Composable
fun FileOption(data: FileOptionData) {
    // Overload that always renders the field enabled.
    FileOption(data, true)
}

@Composable
fun FileOption(data: FileOptionData, enabled: Boolean) {
    val theme = localTheme.current
    val scope = rememberCoroutineScope()
    // Keyed on data.prop, so switching to another property discards the old text; a null from
    // shown() becomes an empty field.
    val text = remember(data.prop) { mutableStateOf(data.strProp.shown() ?: "") }
    val dialogOpen = remember { mutableStateOf(false) }
    TextField(
        value = text.value,
        onValueChange = { update(data, text, it) },
        modifier = Modifier.width(LocalOptionWidth.current).heightIn(min = OptionControlHeight),
        placeholder = data.placeholder,
        enabled = enabled,
        fontSize = theme.typography.body.fontSize,
        visualTransformation = rememberPathTransformation(),
        trailing = {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The clear button appears only while there is text, and clearing writes an empty
                // string to the property.
                if (text.value.isNotEmpty()) {
                    IconButton(
                        icon = "close",
                        contentDescription = iconButtonLabel("close"),
                        onClick = { update(data, text, "") },
                        modifier = Modifier.size(16.dp),
                        enabled = enabled,
                        size = ControlSize.Compact,
                        tooltip = null
                    )
                }
                IconButton(
                    icon = "folder",
                    contentDescription = iconButtonLabel("folder"),
                    onClick = { openDialog(enabled, scope, dialogOpen, text, data) },
                    modifier = Modifier.size(18.dp),
                    enabled = enabled,
                    size = ControlSize.Compact,
                    tooltip = null
                )
            }
        }
    )
}

/**
 * Shows the directory part of a path in the secondary text color and the last segment in the normal text color.
 */
@Composable
fun rememberPathTransformation(): VisualTransformation {
    val theme = localTheme.current
    // Keyed on both colors, so a theme change builds a new transformation instead of keeping stale
    // colors.
    return remember(theme.textColor, theme.textColorSecondary) {
        VisualTransformation { text ->
            val raw = text.text
            // Either separator counts, so for "a/b\c.txt" lastSep is 3: "a/b\" is drawn secondary
            // and "c.txt" normal; for "dir/" the whole string is secondary and the last segment is
            // empty.
            val lastSep = raw.lastIndexOfAny(charArrayOf('/', '\\'))
            val styled = buildAnnotatedString {
                if (lastSep >= 0) {
                    pushStyle(SpanStyle(color = theme.textColorSecondary))
                    append(raw.substring(0, lastSep + 1))
                    pop()
                    pushStyle(SpanStyle(color = theme.textColor))
                    append(raw.substring(lastSep + 1))
                    pop()
                } else {
                    pushStyle(SpanStyle(color = theme.textColor))
                    append(raw)
                    pop()
                }
            }
            // Identity mapping holds because styling adds or removes no characters, so cursor and
            // selection offsets match the raw text.
            TransformedText(styled, OffsetMapping.Identity)
        }
    }
}

private fun update(data: FileOptionData, text: MutableState<String>, newText: String) {
    // The local state is set first so the field shows the new value even before the property write
    // takes effect.
    text.value = newText
    data.strProp.set(newText)
}

/**
 * Opens the native file or folder picker on the IO dispatcher; does nothing while a dialog is already open.
 */
private fun openDialog(
    enabled: Boolean,
    scope: CoroutineScope,
    dialogOpen: MutableState<Boolean>,
    text: MutableState<String>,
    data: FileOptionData,
) {
    // A disabled control or an already open dialog makes the click a no-op.
    if (dialogOpen.value || !enabled) return
    dialogOpen.value = true
    scope.launch {
        try {
            // A blank path passes null as the starting location instead of an empty string.
            val initial = text.value.takeIf { it.isNotBlank() }
            val picked = withContext(Dispatchers.IO) {
                val api = TinyFdApi.getInstance()
                if (data.directory) api.openFolderSelector(data.dialogTitle, initial)
                else api.openFileSelector(data.dialogTitle, initial, data.filterPatterns, data.filterName)
            }
            // A null result, as when the picker is dismissed, leaves the current value untouched.
            if (picked != null) update(data, text, picked.toString())
        } finally {
            // Reset in finally so a thrown error or a cancelled scope still lets the user open the
            // picker again.
            dialogOpen.value = false
        }
    }
}
