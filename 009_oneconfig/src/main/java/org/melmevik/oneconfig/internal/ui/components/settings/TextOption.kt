/*
 * Edits a string setting through a TextField, keeping the typed text in local Compose state and
 * writing it to data.strProp only when it passes the optional regex. The local text is keyed on
 * prop, so a different property resets it from shown(data.strProp), or an empty string when that
 * is null.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import org.melmevik.oneconfig.api.ui.v1.components.TextField
import org.melmevik.oneconfig.internal.ui.api.settings.TextOptionData
import org.melmevik.oneconfig.internal.ui.api.shown

@Composable
internal fun TextOption(data: TextOptionData) {
    val prop = data.prop
    var text by remember(prop) { mutableStateOf(shown(data.strProp) ?: "") }
    // A blank or malformed pattern disables validation
    val compiledRegex = remember(data.regex) {
        data.regex?.takeIf { it.isNotBlank() }?.let { runCatching { Regex(it) }.getOrNull() }
    }
    // matches needs the whole string to fit, so with pattern \d+ the text 12a is flagged, while
    // empty text never is.
    val isInvalidInput = compiledRegex != null && text.isNotEmpty() && !text.matches(compiledRegex)
    TextField(
        text,
        {
            text = it
            // A rejected edit still shows in the field, but the stored property keeps its last
            // valid value.
            if (compiledRegex == null || it.isEmpty() || it.matches(compiledRegex)) {
                data.strProp.set(it)
            }
        },
        Modifier
            .width(LocalOptionWidth.current)
            .heightIn(min = if (data.multiline) 96.dp else OptionControlHeight),
        data.placeholder,
        "text-input",
        Int.MAX_VALUE,
        isInvalidInput,
        true,
        !data.multiline,
        true,
        14.sp,
        null,
        false,
        null,
        null,
        null,
        null
    )
}
