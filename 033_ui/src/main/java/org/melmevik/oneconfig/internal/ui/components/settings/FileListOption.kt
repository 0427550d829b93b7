/*
 * Renders a settings row that edits a list of path strings, each typed into a text field or picked
 * with a file chooser. Entries are held in a list state keyed by the option's property and seeded
 * from its current strings. The state writes them back to the option on commit. Each row pairs a
 * path field with a folder button, and both write to the same entry through its id. The chooser
 * runs in a coroutine from the composition's scope and pushes the chosen path into that state.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.nio.file.Path
import javax.swing.JFileChooser

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.melmevik.oneconfig.internal.ui.api.settings.FileListOptionData
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.IconButton
import org.melmevik.design.ui.internal.components.iconButtonLabel
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

@Composable
internal fun FileListOption(data: FileListOptionData) {
    // Ties dialog coroutines to this composable, so a chooser launched here is cancelled when the
    // option leaves composition.
    val scope = rememberCoroutineScope()

    // Blank entries are dropped only when written back: entries "a", "" and " " commit as just
    // "a", so a freshly added empty row never reaches the option.
    val state = rememberListEntries(
        key = data.prop,
        initial = { data.strings() },
        onCommit = { data.elements = it.filter { s -> s.isNotBlank() } },
    )

    // Adding inserts an empty string, which shows the placeholder until the user types or picks a
    // path.
    ListOptionContainer(
        state = state,
        reorderable = data.reorderable,
        maxEntries = data.maxEntries,
        addText = data.addText,
        onAdd = { state.add("") },
    ) { entry, ctx ->
        PathField(
            value = entry.value,
            placeholder = data.placeholder,
            ctx = ctx,
            onValueChange = { state.update(entry.id, it) },
        )

        // Passes the entry's current text so the chooser can open there.
        IconButton(
            icon = "folder",
            contentDescription = iconButtonLabel("folder"),
            modifier = Modifier
                .size(16.dp)
                .pointerHoverIcon(PointerIcon.Hand),
            size = ControlSize.Compact,
            tooltip = null,
            onClick = { scope.openDialog(state, data, entry.id, entry.value) },
        )
    }
}

@Composable
private fun RowScope.PathField(
    value: String,
    placeholder: String?,
    ctx: ListRowContext,
    onValueChange: (String) -> Unit,
) {
    val theme = LocalTheme.current
    val textStyle = TextStyle(
        color = theme.textColor,
        fontSize = 13.sp,
        fontFamily = theme.typography.family,
    )
    // The field takes the row's remaining width, and its interaction source is shared with the row
    // context so focus is tracked there.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.weight(1f),
        singleLine = true,
        textStyle = textStyle,
        visualTransformation = rememberPathTransformation(),
        cursorBrush = SolidColor(theme.textColor),
        interactionSource = ctx.fieldInteraction,
        decorationBox = { innerTextField ->
            Box {
                // The placeholder shows only while the field is empty, a placeholder exists and
                // the field is unfocused.
                if (value.isEmpty() && placeholder != null && !ctx.focused) {
                    Text(
                        text = placeholder,
                        color = theme.textColorSecondary,
                        fontSize = 13.sp,
                    )
                }
                // Drawn after the placeholder so the editable text sits on top.
                innerTextField()
            }
        },
    )
}

/**
 * Opens a path chooser on Dispatchers.IO and writes the chosen path back to [state] under [id].
 * No-op if the user cancels.
 */
private fun CoroutineScope.openDialog(
    state: ListEntriesState<String>,
    data: FileListOptionData,
    id: Int,
    current: String,
) = launch {
    // A blank current value becomes null, which makes the chooser start in its default directory.
    val selected: Path = withContext(Dispatchers.IO) {
        val chooser = JFileChooser(current.takeIf { it.isNotBlank() })
        if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) chooser.selectedFile?.toPath() else null
    } ?: return@launch
    // The path is written by entry id, not by position.
    state.update(id, selected.toString())
}
