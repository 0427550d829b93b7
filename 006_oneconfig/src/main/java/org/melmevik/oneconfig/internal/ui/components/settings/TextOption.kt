/*
 * Renders an editable text setting bound to a string property, with an optional pattern check.
 * Local state holds whatever the user types, so the field shows every keystroke. Only text that is
 * empty or matches the pattern is written back to the property. Text that fails the pattern is
 * flagged as invalid.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.components.TextField
import org.melmevik.oneconfig.internal.ui.api.shown
import org.melmevik.oneconfig.internal.ui.api.settings.TextOptionData
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

/**
 * Convenience overload that always renders the field enabled.
 */
@Composable
internal fun TextOption(data: TextOptionData) {
    TextOption(data, enabled = true)
}

@Composable
internal fun TextOption(data: TextOptionData, enabled: Boolean) {
    // Keyed on data.prop so switching to another property reseeds the text; a null shown value
    // starts as empty.
    val state = remember(data.prop) { mutableStateOf(data.strProp.shown() ?: "") }
    // A blank or malformed pattern disables validation.
    val regex = remember(data.regex) { data.regex?.takeIf { it.isNotBlank() }?.let { runCatching { Regex(it) }.getOrNull() } }
    val value = state.value
    // Empty text is never flagged: with pattern "[0-9]+", "" is valid and "12a" is invalid.
    val invalid = regex != null && value.isNotEmpty() && !regex.matches(value)
    TextField(
        value = value,
        onValueChange = { newValue ->
            state.value = newValue
            // Only text that passes the pattern is written back to the property.
            if (regex == null || newValue.isEmpty() || regex.matches(newValue)) {
                data.strProp.set(newValue)
            }
        },
        modifier = Modifier.width(LocalOptionWidth.current).heightIn(min = if (data.multiline) 96.dp else OptionControlHeight),
        placeholder = data.placeholder,
        enabled = enabled,
        invalid = invalid,
        singleLine = !data.multiline,
        fontSize = LocalTheme.current.typography.body.fontSize,
    )
}
