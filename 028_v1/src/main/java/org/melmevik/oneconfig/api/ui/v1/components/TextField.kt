/*
 * Builds a themed, accessible text-input composable on top of Compose's BasicTextField. The String
 * overloads fill in defaults and keep a remembered TextFieldValue so the cursor survives, while
 * the TextFieldValue overloads pass the caller's value straight through. Both end in FieldCore,
 * which wires one MutableInteractionSource into the field, its modifier chain and its decoration
 * so focus and hover look the same everywhere. Each user edit passes through limitedFrom, which
 * applies maxLength, before the caller sees it. When the caller feeds back a changed value while
 * focused, a LaunchedEffect narrates the difference using editBetween and spokenText.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.a11y.A11y
import org.melmevik.oneconfig.api.ui.v1.a11y.a11yField
import org.melmevik.oneconfig.api.ui.v1.keybind.trackTextInputFocus
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme

@ExperimentalOneConfigUiApi
@Composable
fun TextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier,
) {
    // Int.MAX_VALUE as maxLength means limitedFrom's `text.length <= maxLength` check always
    // passes, so input is never cropped.
    TextField(value, onValueChange, modifier, null, null, Int.MAX_VALUE, false)
}

@ExperimentalOneConfigUiApi
@Composable
fun TextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier,
    placeholder: String?,
) {
    TextField(value, onValueChange, modifier, placeholder, null, Int.MAX_VALUE, false)
}

@ExperimentalOneConfigUiApi
@Composable
fun TextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier,
    placeholder: String?,
    leadingIcon: String?,
    maxLength: Int,
    invalid: Boolean,
) {
    // Defaults are enabled, single line, framed, 14 sp text, unmasked, and no label, focus
    // requester, interaction source, trailing content or submit action.
    TextField(
        value, onValueChange, modifier, placeholder, leadingIcon, maxLength, invalid,
        true, true, true, 14.sp, null, false, null, null, null, null,
    )
}

@ExperimentalOneConfigUiApi
@Composable
fun TextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier,

    placeholder: String?,
    leadingIcon: String?,
    maxLength: Int,
    invalid: Boolean,
    enabled: Boolean,
    singleLine: Boolean,
    framed: Boolean,
    fontSize: TextUnit,
    label: String?,
    masked: Boolean,
    focusRequester: FocusRequester?,
    interactionSource: MutableInteractionSource?,
    trailing: (@Composable () -> Unit)?,
    onSubmit: (() -> Unit)?,
) {
    // The caller stores only text, so this overload keeps its own TextFieldValue to hold cursor
    // and selection across recompositions. It is created once, with the cursor placed after the
    // initial text.
    val state = remember {
        mutableStateOf(TextFieldValue(value, TextRange(value.length)))
    }
    // When the caller's text differs from the stored one, because it was changed from outside or
    // an edit was refused, the caller's text wins and the old selection is clamped to it. For
    // example, stored "hello" with the cursor at 5 and a caller value of "hi" shows "hi" with the
    // cursor at 2.
    val shown = state.value.let {
        if (it.text == value) it else TextFieldValue(
            text = value,
            selection = TextRange(
                it.selection.start.coerceAtMost(value.length),
                it.selection.end.coerceAtMost(value.length),
            ),
        )
    }
    // Every new TextFieldValue, including a pure cursor move, is stored, but the caller is only
    // called when the text actually differs from its current value.
    val onChange = remember(value, onValueChange) {
        { next: TextFieldValue ->
            state.value = next
            if (next.text != value) onValueChange(next.text)
        }
    }
    FieldCore(
        value = shown,
        onValueChange = onChange,
        modifier = modifier,
        placeholder = placeholder,
        leadingIcon = leadingIcon,
        maxLength = maxLength,
        invalid = invalid,
        enabled = enabled,
        singleLine = singleLine,
        framed = framed,
        fontSize = fontSize,
        label = label,
        masked = masked,
        focusRequester = focusRequester,
        interactionSource = interactionSource,
        trailing = trailing,
        onSubmit = onSubmit,
    )
}

@ExperimentalOneConfigUiApi
@Composable
fun TextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier,
    placeholder: String?,
) {
    TextField(
        value, onValueChange, modifier, placeholder, null, Int.MAX_VALUE, false,
        true, true, true, 14.sp, null, false, null, null, null, null,
    )
}

/**
 * The caller owns the whole TextFieldValue here, so a cursor move or selection only sticks if the
 * caller stores each value it receives.
 */
@ExperimentalOneConfigUiApi
@Composable
fun TextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier,

    placeholder: String?,
    leadingIcon: String?,
    maxLength: Int,
    invalid: Boolean,
    enabled: Boolean,
    singleLine: Boolean,
    framed: Boolean,
    fontSize: TextUnit,
    label: String?,
    masked: Boolean,
    focusRequester: FocusRequester?,
    interactionSource: MutableInteractionSource?,
    trailing: (@Composable () -> Unit)?,
    onSubmit: (() -> Unit)?,
) = FieldCore(
    value = value,
    onValueChange = onValueChange,
    modifier = modifier,
    placeholder = placeholder,
    leadingIcon = leadingIcon,
    maxLength = maxLength,
    invalid = invalid,
    enabled = enabled,
    singleLine = singleLine,
    framed = framed,
    fontSize = fontSize,
    label = label,
    masked = masked,
    focusRequester = focusRequester,
    interactionSource = interactionSource,
    trailing = trailing,
    onSubmit = onSubmit,
)

/**
 * Shared by all overloads: it holds the interaction source, narrates changes, caps the length and
 * assembles the styled BasicTextField.
 */
@Composable
private fun FieldCore(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier,
    placeholder: String?,
    leadingIcon: String?,
    maxLength: Int,
    invalid: Boolean,
    enabled: Boolean,
    singleLine: Boolean,
    framed: Boolean,
    fontSize: TextUnit,
    label: String?,
    masked: Boolean,
    focusRequester: FocusRequester?,
    interactionSource: MutableInteractionSource?,
    trailing: (@Composable () -> Unit)?,
    onSubmit: (() -> Unit)?,
) {
    // One source serves BasicTextField, fieldModifier and FieldDecoration, so the focus border,
    // icon colour and narration all read the same focus and hover state.
    val source = interactionSource ?: remember { MutableInteractionSource() }
    val style = rememberFieldStyle(fontSize)
    // Only the currently focused field speaks. `previous` carries the prior value so each
    // change narrates the edit that produced it.
    val focused by source.collectIsFocusedAsState()
    // A one-slot array is a mutable holder whose writes do not trigger recomposition. On the first
    // run old equals value, so speakChange finds no text or selection change and says nothing.
    val previous = remember { arrayOf(value) }
    LaunchedEffect(value) {
        val old = previous[0]
        previous[0] = value
        if (focused) speakChange(old, value, masked)
    }
    // Every proposed value is cropped against the current value before it reaches the caller. The
    // spoken label falls back to the placeholder when no label is given.
    BasicTextField(
        value = value,
        onValueChange = remember(onValueChange, value, maxLength) { { next: TextFieldValue -> onValueChange(next.limitedFrom(value, maxLength)) } },
        modifier = fieldModifier(
            modifier = modifier,
            source = source,
            invalid = invalid,
            enabled = enabled,
            singleLine = singleLine,
            framed = framed,
            label = spokenLabel(label ?: placeholder, value.text, masked),
            focusRequester = focusRequester,
            onSubmit = onSubmit,
        ),
        enabled = enabled,
        singleLine = singleLine,
        textStyle = style,
        visualTransformation = maskFor(masked),
        interactionSource = source,
        cursorBrush = SolidColor(OneConfigTheme.accent),
        decorationBox = { inner ->
            FieldDecoration(
                empty = value.text.isEmpty(),
                leadingIcon = leadingIcon,
                placeholder = placeholder,
                framed = framed,
                singleLine = singleLine,
                fontSize = fontSize,
                source = source,
                trailing = trailing,
                inner = inner,
            )
        },
    )
}

/** Hides the field's characters when [masked]. */
private fun maskFor(masked: Boolean): VisualTransformation =
    if (masked) PasswordVisualTransformation() else VisualTransformation.None

/**
 * The single contiguous region that differs between [old]'s text and [s]. The diff is first anchored
 * at [old]'s selection; when that does not explain the change, a plain common prefix/suffix diff is used.
 */
private fun editBetween(old: TextFieldValue, s: String): Edit {
    val text = old.text
    // The old selection is clamped into the old text, and its end is never before its start, so
    // the scans below stay in bounds.
    val anchorStart = old.selection.min.coerceIn(0, text.length)
    val anchorEnd = old.selection.max.coerceIn(anchorStart, text.length)
    var prefix = 0
    // The common prefix may extend only up to the old cursor or selection start, so a repeated
    // character is placed where the user typed. Typing "a" at index 1 of "aaa" yields start 1
    // rather than 3.
    while (prefix < anchorStart && prefix < s.length && text[prefix] == s[prefix]) prefix++
    var suffix = 0
    // The suffix may not reach into the old selection or the prefix in the old text, nor into the
    // prefix in the new text, so the selected text always counts as removed.
    while (
        suffix < text.length - maxOf(anchorEnd, prefix) && suffix < s.length - prefix &&
        text[text.length - 1 - suffix] == s[s.length - 1 - suffix]
    ) suffix++
    if (prefix < anchorStart || suffix < text.length - anchorEnd) {
        // If the text before the anchor changed, or the text after it did, the anchored diff
        // cannot explain the change. It is redone as a plain longest-common-prefix then suffix
        // diff, with the suffix kept clear of the prefix in both strings.
        prefix = 0; while (prefix < text.length && prefix < s.length && text[prefix] == s[prefix]) prefix++
        suffix = 0; while (
            suffix < text.length - prefix && suffix < s.length - prefix &&
            text[text.length - 1 - suffix] == s[s.length - 1 - suffix]
        ) suffix++
    }
    // Continuing the "aaa" example with the cursor at 1 and s = "aaaa": prefix is 1 and suffix is
    // 2, giving start 1, old middle "" and new middle "a".
    return Edit(prefix, text.substring(prefix, text.length - suffix), s.substring(prefix, s.length - suffix))
}

/** The longest prefix of [this] whose UTF-16 length is at most [count], without splitting a surrogate pair. */
private fun String.takeWhole(count: Int): String = when {
    count >= length -> this
    count <= 0 -> ""
    // Cutting just after a high surrogate would split a pair, so that char is dropped too. For
    // example, "a😀" (length 3) with count 2 gives "a".
    Character.isHighSurrogate(this[count - 1]) -> substring(0, count - 1)
    else -> substring(0, count)
}

/**
 * Applies the [maxLength] cap to an edit that grows the text past it: only the inserted text is
 * cropped to the remaining room, so the text already in the field is kept.
 */
private fun TextFieldValue.limitedFrom(old: TextFieldValue, maxLength: Int): TextFieldValue {
    // Edits that leave the text unchanged, stay within the cap, or do not lengthen the text pass
    // untouched, so deleting from an already over-long text still works.
    if (text == old.text || text.length <= maxLength || text.length <= old.text.length) return this
    val edit = editBetween(old, text)
    val head = text.substring(0, edit.start)
    val tail = text.substring(edit.start + edit.inserted.length)
    // Room is the cap minus the text kept around the insertion. With maxLength 5, "abc" and "defg"
    // pasted at the end, the room is 5-3-0=2, giving "abcde". A room of zero or less inserts
    // nothing.
    val kept = edit.inserted.takeWhole(maxLength - head.length - tail.length)
    // The cursor is placed right after the kept insertion, whatever selection the edit proposed.
    return TextFieldValue(head + kept + tail, TextRange(head.length + kept.length))
}

/**
 * Masking is checked first, so even a typed space in a masked field is read as "hidden character".
 * Other all-whitespace strings are read as a count of spaces.
 */
private fun spokenText(text: String, masked: Boolean): String = when {
    masked -> if (text.length == 1) "hidden character" else "${text.length} hidden characters"
    text == " " -> "space"
    text == "\n" -> "new line"
    text == "\t" -> "tab"
    text.isBlank() -> "${text.length} spaces"
    else -> text
}

/**
 * Narrates a change to the field while a narrator is active: the inserted or deleted text for an
 * edit, otherwise the new selection or the text the cursor moved across.
 */
private fun speakChange(old: TextFieldValue, value: TextFieldValue, masked: Boolean) {
    // Without an active narrator, nothing is computed or spoken.
    if (!A11y.narratorActive()) return
    val s = when {
        // A text change takes precedence; the selection is only described when the text is
        // identical.
        old.text != value.text -> {
            val edit = editBetween(old, value.text)
            when {
                edit.inserted.isNotEmpty() -> spokenText(edit.inserted, masked)
                // Nothing was inserted: say what was removed.
                edit.removed.isNotEmpty() -> "deleted ${spokenText(edit.removed, masked)}"
                else -> return
            }
        }
        // For a selection, the selected text is read. For a collapsed cursor, an empty field, a
        // boundary just reached, or the text the cursor crossed is read.
        old.selection != value.selection -> {
            val text = value.text
            val selection = value.selection
            when {
                !selection.collapsed -> "selected ${spokenText(text.substring(selection.min, selection.max), masked)}"
                text.isEmpty() -> "blank"
                // A cursor that moved onto either end of the text announces that boundary.
                selection.start == text.length && old.selection.start != text.length -> "end"
                selection.start == 0 && old.selection.start != 0 -> "start"
                else -> {
                    // The text between the old and new cursor positions is read. Moving in "hello"
                    // from 1 to 3 reads "el", and from 3 back to 1 reads the same.
                    val from = minOf(old.selection.start, selection.start).coerceIn(0, text.length)
                    val to = maxOf(old.selection.start, selection.start).coerceIn(0, text.length)
                    if (from == to) return
                    spokenText(text.substring(from, to), masked)
                }
            }
        }
        else -> return
    }
    A11y.say(s, true)
}

/**
 * The accessibility label: [label] followed by the value, which is spoken as "blank" when empty and
 * as a character count when [masked].
 */
private fun spokenLabel(label: String?, value: String, masked: Boolean): String {
    // For example, label "Name" with "" gives "Name, blank", and masked "abc" gives "Name, 3
    // hidden characters".
    val content = when {
        value.isEmpty() -> "blank"
        masked -> "${value.length} hidden characters"
        else -> value
    }
    // A null or blank label leaves only the content, with no leading comma.
    return if (label.isNullOrBlank()) content else "$label, $content"
}

@Composable
private fun rememberFieldStyle(fontSize: TextUnit): TextStyle {
    val theme = OneConfigTheme.current
    // The TextStyle is rebuilt only when the theme or font size changes.
    return remember(theme, fontSize) {
        TextStyle(color = theme.textColor, fontSize = fontSize, fontFamily = theme.fontFamily)
    }
}

@Composable
private fun fieldModifier(
    modifier: Modifier,
    source: MutableInteractionSource,
    invalid: Boolean,
    enabled: Boolean,
    singleLine: Boolean,
    framed: Boolean,
    label: String,
    focusRequester: FocusRequester?,
    onSubmit: (() -> Unit)?,
): Modifier {
    val theme = OneConfigTheme.current
    val focused by source.collectIsFocusedAsState()
    // Invalid outranks focus, so an invalid focused field stays in the danger colour; changes
    // animate rather than snap.
    val borderColor by animateColorAsState(
        when {
            invalid -> dangerColor
            focused -> OneConfigTheme.accent
            else -> theme.borderColor
        },
    )
    val shape = theme.sideBarNavigationEntryShape
    // Focus tracking, the focus requester and the accessibility label come first. Then key
    // handling, then the alpha layer, which also covers the frame drawn after it.
    return modifier
        .trackTextInputFocus()
        .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
        .a11yField(label)
        .then(
            if (onSubmit != null && singleLine) {
                // Seen before the text field handles the key; Enter is consumed only when it submits.
                Modifier.onPreviewKeyEvent {
                    // Only key-down of Enter or NumPad Enter on an enabled field submits and is
                    // consumed. Key-up and all other keys go on to the text field.
                    val submit = enabled && it.type == KeyEventType.KeyDown &&
                        (it.key == Key.Enter || it.key == Key.NumPadEnter)
                    if (submit) onSubmit()
                    submit
                }
            } else {
                Modifier
            },
        )
        // A disabled field is drawn at half opacity.
        .graphicsLayer { alpha = if (enabled) 1f else 0.5f }
        .then(
            if (framed) {
                // Without a frame, neither background nor border is drawn, and FieldDecoration
                // skips its padding too.
                Modifier
                    .background(theme.modCardBackground, shape)
                    .border(1.dp, borderColor, shape)
            } else {
                Modifier
            },
        )
}

@Composable
private fun FieldDecoration(
    empty: Boolean,
    framed: Boolean,
    placeholder: String?,
    leadingIcon: String?,
    singleLine: Boolean,
    fontSize: TextUnit,
    source: MutableInteractionSource,
    trailing: (@Composable () -> Unit)?,
    inner: @Composable () -> Unit,
) {
    val theme = OneConfigTheme.current
    val hovered by source.collectIsHoveredAsState()
    val focused by source.collectIsFocusedAsState()
    // The leading icon brightens while the field is hovered or focused and otherwise uses the
    // secondary text colour.
    val iconColor by animateColorAsState(
        if (hovered || focused) theme.textColor else theme.textColorSecondary,
    )
    // Padding is applied only when framed, so an unframed field's text lines up with its
    // surroundings. Multi-line fields align their content to the top.
    Row(
        modifier = Modifier.then(if (framed) Modifier.padding(horizontal = 12.dp, vertical = 7.dp) else Modifier),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = if (singleLine) Alignment.CenterVertically else Alignment.Top,
    ) {
        if (leadingIcon != null) {
            Icon(leadingIcon, iconColor, Modifier.size(18.dp))
        }
        FieldText(empty, placeholder, singleLine, fontSize, inner)
        // Trailing content sits at the row's end, because FieldText's weight takes all the width
        // left over.
        trailing?.invoke()
    }
}

@Composable
private fun RowScope.FieldText(
    empty: Boolean,
    placeholder: String?,
    singleLine: Boolean,
    fontSize: TextUnit,
    inner: @Composable () -> Unit,
) {
    // A weight of 1 gives the text area the row's remaining width after the icon and trailing
    // content.
    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
        // The placeholder shows only while the text is empty and is drawn before inner, so the
        // cursor and field are drawn over it in the same Box.
        if (empty && placeholder != null) {
            Text(
                placeholder,
                Modifier,
                OneConfigTheme.current.textColorSecondary,
                fontSize,
                null,
                BaselineShift.None,
                FontWeight.Normal,
                TextAlign.Start,
                if (singleLine) 1 else Int.MAX_VALUE,
                TextOverflow.Ellipsis,
            )
        }
        inner()
    }
}
