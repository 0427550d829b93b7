package org.melmevik.design.ui.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.host.DesignUi

/**
 * This explicit modifier size is applied to the close button on top of ControlSize.Compact.
 */
private val CLEAR_BUTTON_SIZE = 22.dp

/** Resolves [key] via the host's translator, falling back to [fallback] when the key is unmapped
 *  or the host throws. */
private fun searchString(key: String, fallback: String): String = try {
    DesignUi.host.translate(key) ?: fallback
} catch (_: Throwable) {
    fallback
}

/**
 * A single-line search field: a leading "search" icon and (when there's something to clear or a
 * dismiss handler) a trailing close affordance rendered inline as an [IconButton]. The fill comes
 * from [FieldDefaults.searchFill].
 *
 * Backed by [FieldCore].
 *
 * @param query current query string.
 * @param onQueryChange invoked with the new full query whenever the text changes.
 * @param modifier applied to the outer container.
 * @param placeholder greyed hint. Null falls back to the translation for
 *   `oneconfig.header.search`, or "Search..." if that can't be resolved.
 * @param onSubmit fired when the field submits.
 * @param clearable when true (default), shows an inline close affordance once [query] is
 *   non-empty or [onDismiss] is set.
 * @param size control dimensions. Defaults to [ControlSize.Large].
 * @param enabled gates interactions.
 * @param focusRequester external focus owner.
 * @param interactionSource external interaction source for hover/focus highlighting. Optional.
 * @param onDismiss invoked after clearing when the user clicks the trailing close icon. When
 *   non-null the close icon is shown even with an empty query.
 * @param hidePlaceholderWhenFocused hides the placeholder once the field has focus. Defaults false.
 */
@ExperimentalDesignUiApi
@Composable
fun SearchField(
    query: String,
    onQueryChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    onSubmit: (() -> Unit)? = null,
    clearable: Boolean = true,
    size: ControlSize = ControlSize.Large,
    enabled: Boolean = true,
    focusRequester: FocusRequester? = null,
    interactionSource: MutableInteractionSource? = null,
    onDismiss: (() -> Unit)? = null,
    hidePlaceholderWhenFocused: Boolean = false,
) {
    // Hold the TextFieldValue (text + selection) in local state. When the hoisted `query` diverges
    // from it, rebuild the value from `query` with the previous selection clamped to the new length.
    val state = remember { mutableStateOf(TextFieldValue(query, TextRange(query.length))) }
    val value = if (state.value.text == query) {
        state.value
    } else {
        // Clamping keeps the old selection inside the new text: a caret at (5, 5) in "hello"
        // becomes (2, 2) when the query is replaced by "he".
        val start = state.value.selection.start.coerceAtMost(query.length)
        val end = state.value.selection.end.coerceAtMost(query.length)
        TextFieldValue(query, TextRange(start, end))
    }
    // Keyed on query so the comparison above always uses the current hoisted text rather than the
    // one from an earlier composition.
    val onValueChange: (TextFieldValue) -> Unit = remember(query, onQueryChange) {
        { next ->
            state.value = next
            // Cursor and selection moves arrive with unchanged text. They are kept in local state
            // but never reported to onQueryChange, so callers only see real text edits.
            if (next.text != query) onQueryChange(next.text)
        }
    }
    // Only the hoisted query is cleared. Local state keeps the old text until the next composition
    // sees the mismatch and rebuilds it with the selection clamped to (0, 0).
    val onClear = remember(onQueryChange) { { onQueryChange("") } }
    SearchFieldCore(
        value = value,
        onValueChange = onValueChange,
        onClear = onClear,
        modifier = modifier,
        placeholder = placeholder,
        onSubmit = onSubmit,
        clearable = clearable,
        size = size,
        enabled = enabled,
        focusRequester = focusRequester,
        interactionSource = interactionSource,
        onDismiss = onDismiss,
        hidePlaceholderWhenFocused = hidePlaceholderWhenFocused,
    )
}

/**
 * [TextFieldValue] overload for callers that need to seed selection or react to cursor moves.
 * Text-only callers should use the `String` overload above.
 *
 * `clearable` clears to an empty `TextFieldValue()` rather than restoring the seed selection.
 *
 * See the `String` overload above for full parameter docs.
 */
@ExperimentalDesignUiApi
@Composable
fun SearchField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    onSubmit: (() -> Unit)? = null,
    clearable: Boolean = true,
    size: ControlSize = ControlSize.Large,
    enabled: Boolean = true,
    focusRequester: FocusRequester? = null,
    interactionSource: MutableInteractionSource? = null,
    onDismiss: (() -> Unit)? = null,
    hidePlaceholderWhenFocused: Boolean = false,
) {
    // TextFieldValue() has empty text and a collapsed selection at 0, so any seeded selection is
    // dropped.
    val onClear = remember(onValueChange) { { onValueChange(TextFieldValue()) } }
    SearchFieldCore(
        value = value,
        onValueChange = onValueChange,
        onClear = onClear,
        modifier = modifier,
        placeholder = placeholder,
        onSubmit = onSubmit,
        clearable = clearable,
        size = size,
        enabled = enabled,
        focusRequester = focusRequester,
        interactionSource = interactionSource,
        onDismiss = onDismiss,
        hidePlaceholderWhenFocused = hidePlaceholderWhenFocused,
    )
}

@Composable
private fun SearchFieldCore(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    onClear: () -> Unit,
    modifier: Modifier,
    placeholder: String?,
    onSubmit: (() -> Unit)?,
    clearable: Boolean,
    size: ControlSize,
    enabled: Boolean,
    focusRequester: FocusRequester?,
    interactionSource: MutableInteractionSource?,
    onDismiss: (() -> Unit)?,
    hidePlaceholderWhenFocused: Boolean,
) {
    // Both translations are remembered without keys, so the host translator is consulted once for
    // each call site. A caller-supplied placeholder skips the lookup entirely.
    val searchPlaceholder = placeholder ?: remember { searchString("oneconfig.header.search", "Search...") }
    val clearContentDescription = remember { searchString("oneconfig.ui.search.clear", "Clear search") }
    // Show the close affordance whenever there is text to clear or a dismiss handler to call.
    val trailingIcon: (@Composable () -> Unit)? = if (clearable && (value.text.isNotEmpty() || onDismiss != null)) {
        {
            // Clearing runs before onDismiss, so the dismiss handler is always called after
            // onQueryChange("") or onValueChange has fired.
            val handleClick: () -> Unit = remember(onClear, onDismiss) { {
                onClear()
                onDismiss?.invoke()
            }
            }
            IconButton(
                icon = "close",
                contentDescription = clearContentDescription,
                onClick = handleClick,
                modifier = Modifier.size(CLEAR_BUTTON_SIZE),
                enabled = enabled,
                size = ControlSize.Compact,
            )
        }
    } else {
        // No trailing slot at all when not clearable, or when the text is empty and there is no
        // dismiss handler.
        null
    }
    // onSubmit fires on blur as well as on explicit submit, and the existing query is selected
    // when the field gains focus.
    val latestValue by rememberUpdatedState(value)
    val latestChange by rememberUpdatedState(onValueChange)
    val latestSubmit by rememberUpdatedState(onSubmit)
    val focused = remember { booleanArrayOf(false) }
    FieldCore(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.onFocusChanged {
            val was = focused[0]
            focused[0] = it.hasFocus
            if (!was && it.hasFocus) {
                val text = latestValue.text
                latestChange(latestValue.copy(selection = TextRange(0, text.length)))
            } else if (was && !it.hasFocus) {
                latestSubmit?.invoke()
            }
        },
        placeholder = searchPlaceholder,
        enabled = enabled,
        invalid = false,
        singleLine = true,
        size = size,
        label = searchPlaceholder,
        leadingIcon = "search",
        leading = null,
        trailing = trailingIcon,
        masked = false,
        maxLength = Int.MAX_VALUE,
        framed = true,
        fontSize = TextUnit.Unspecified,
        focusRequester = focusRequester,
        onSubmit = onSubmit,
        interactionSource = interactionSource,
        fill = FieldDefaults.searchFill,
        hidePlaceholderWhenFocused = hidePlaceholderWhenFocused,
    )
}
