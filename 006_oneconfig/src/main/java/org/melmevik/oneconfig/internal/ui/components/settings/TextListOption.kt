/*
 * Renders an editable list of text entries bound to a settings property, with optional regex
 * validation. The list state reads from data.strings() and writes filtered entries back to
 * data.elements. The container marks rows that fail the regex, and each row edits its entry by id
 * through EntryTextField.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import org.melmevik.oneconfig.api.ui.v1.components.TextField
import org.melmevik.oneconfig.internal.ui.api.settings.TextListOptionData
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

@Suppress("FunctionName")
@Composable
fun TextListOption(data: TextListOptionData) {
    // If the pattern cannot be parsed, this yields null, which turns validation off instead of
    // throwing.
    val regex = remember(data.regex) { data.regex?.let { r -> runCatching { r.toRegex() }.getOrNull() } }
    // empty entries count as valid so that freshly added rows are not flagged
    fun String.isValid() = isEmpty() || regex == null || regex.matches(this)
    // Blank rows and non-matching rows are never saved; with regex [a-z]+, entries ["a", "", "!"]
    // store ["a"].
    val state = rememberListEntries(data.prop, remember(data) {{ data.strings() }}, remember(data, regex) {{ e -> data.elements = e.filterNot { s -> s.isBlank() }.filter { s -> s.isValid() } }})
    ListOptionContainer(
        state,
        data.reorderable,
        data.maxEntries,
        data.addText,
        remember(state) {{ state.add("") }},
        invalid = remember(regex) {{ s -> !s.isValid() }}
    ) { entry, ctx ->
        EntryTextField(entry.value, data.placeholder, ctx, remember(state, entry) {{ newVal ->
            state.update(entry.id, newVal)
        }})
    }

}

@Composable
fun RowScope.EntryTextField(
    value: String,
    placeholder: String?,
    ctx: ListRowContext,
    onValueChange: (String) -> Unit
) {
    // The field takes the remaining row width and shares the row's interaction source from ctx.
    TextField(
        value = value,
        singleLine = false,
        placeholder = placeholder,
        modifier = Modifier.weight(1f),
        fontSize = LocalTheme.current.typography.label.fontSize,
        onValueChange = onValueChange,
        interactionSource = ctx.fieldInteraction,
    )
}
