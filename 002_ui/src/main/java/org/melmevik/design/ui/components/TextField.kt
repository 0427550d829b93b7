package org.melmevik.design.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified

import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.A11y
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.a11y.a11yField
import org.melmevik.design.ui.host.DesignUi
import org.melmevik.design.ui.internal.fonts.FontSizing
import org.melmevik.design.ui.internal.themes.surfaceRatio
import org.melmevik.design.ui.theme.PolyTheme

/** A themed text field. When [framed] is false only the bare text is drawn; otherwise it gets a
 *  filled frame with an animated border. The caret is drawn in the theme's accent color.
 *  [onSubmit] fires when Enter is pressed in a single-line field.
 *
 *  This overload keeps the cursor and selection internally; pass [value] and update it in
 *  [onValueChange]. Use the [TextFieldValue] overload when the host needs the cursor.
 *
 *  The [maxLength] cap is applied while typing: an insertion that would overflow is truncated to
 *  what fits and the caret placed after the kept characters. Edits that don't lengthen the text,
 *  or stay within the cap, pass through unchanged. Works identically for both overloads.
 *
 *  @param value the current text.
 *  @param onValueChange called with each new text as the user types.
 *  @param modifier applied outward of the field.
 *  @param placeholder shown (in the text-secondary color) when the field is empty.
 *  @param enabled whether the user can edit the field; a disabled field is dimmed.
 *  @param invalid whether the field shows the invalid border.
 *  @param singleLine whether the field is constrained to one line (and Enter submits).
 *  @param size the field's [ControlSize], defaulting to [TextFieldDefaults.size].
 *  @param label the field's name for screen readers (falls back to [placeholder]).
 *  @param leadingIcon an optional icon anchored at the start.
 *  @param leading arbitrary content anchored at the start (takes precedence over [leadingIcon]).
 *  @param trailing arbitrary content anchored at the end.
 *  @param masked whether the text is rendered masked (e.g. a password) and spoken as a count.
 *  @param maxLength the maximum number of characters accepted.
 *  @param framed whether the field is drawn as a bordered box; pass false for inline edit-in-place.
 *  @param fontSize the text size, defaulting to the [size]-derived default.
 *  @param focusRequester an optional [FocusRequester] for programmatic focus.
 *  @param onSubmit called when Enter is pressed in a single-line field.
 *  @param interactionSource an optional [MutableInteractionSource] for observing focus and hover.
 *  @param visualTransformation an explicit transformation, overriding the [masked] bullets when set.
 *  @param hidePlaceholderWhenFocused whether the placeholder hides as soon as the field is focused.
 */
@ExperimentalDesignUiApi
@Composable
fun TextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    enabled: Boolean = true,
    invalid: Boolean = false,
    singleLine: Boolean = true,
    size: ControlSize = TextFieldDefaults.size,
    label: String? = null,
    leadingIcon: String? = null,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    masked: Boolean = false,
    maxLength: Int = Int.MAX_VALUE,
    framed: Boolean = true,
    fontSize: TextUnit = TextUnit.Unspecified,
    focusRequester: FocusRequester? = null,
    onSubmit: (() -> Unit)? = null,
    interactionSource: MutableInteractionSource? = null,
    visualTransformation: VisualTransformation? = null,
    hidePlaceholderWhenFocused: Boolean = false,
) {
    var state by remember { mutableStateOf(TextFieldValue(value, TextRange(value.length))) }
    // The host may reject or rewrite an edit. In that case its text wins, and the kept selection
    // is clamped so it never points past the end. If state is "hello" with the caret at 5 and the
    // host sets "hi", the caret becomes 2.
    val shown = if (state.text == value) state else TextFieldValue(
        value,
        TextRange(
            state.selection.start.coerceAtMost(value.length),
            state.selection.end.coerceAtMost(value.length),
        ),
    )
    // Internal state is updated on every change, so caret and selection moves survive
    // recomposition even though the host only sees text.
    val onChange: (TextFieldValue) -> Unit = remember(value, onValueChange) {
        { incoming ->
            state = incoming
            // Selection-only changes don't call onValueChange.
            if (incoming.text != value) onValueChange(incoming.text)
        }
    }
    FieldCore(shown, onChange, modifier, placeholder, enabled, invalid, singleLine, size, label,
        leadingIcon, leading, trailing, masked, maxLength, framed, fontSize, focusRequester,
        onSubmit, interactionSource, transformation = visualTransformation,
        hidePlaceholderWhenFocused = hidePlaceholderWhenFocused)
}

/** Variant where the host owns the [TextFieldValue] (text, cursor and selection). */
@ExperimentalDesignUiApi
@Composable
fun TextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    enabled: Boolean = true,
    invalid: Boolean = false,
    singleLine: Boolean = true,
    size: ControlSize = TextFieldDefaults.size,
    label: String? = null,
    leadingIcon: String? = null,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    masked: Boolean = false,
    maxLength: Int = Int.MAX_VALUE,
    framed: Boolean = true,
    fontSize: TextUnit = TextUnit.Unspecified,
    focusRequester: FocusRequester? = null,
    onSubmit: (() -> Unit)? = null,
    interactionSource: MutableInteractionSource? = null,
    visualTransformation: VisualTransformation? = null,
    hidePlaceholderWhenFocused: Boolean = false,
) {
    FieldCore(value, onValueChange, modifier, placeholder, enabled, invalid, singleLine, size,
        label, leadingIcon, leading, trailing, masked, maxLength, framed, fontSize, focusRequester,
        onSubmit, interactionSource, transformation = visualTransformation,
        hidePlaceholderWhenFocused = hidePlaceholderWhenFocused)
}

/** A field's eyebrow label. Use [LabeledField] to stack one over a field. */
@ExperimentalDesignUiApi
@Composable
fun FieldLabel(text: String, modifier: Modifier = Modifier) {
    val theme = PolyTheme.current
    Text(text, modifier.padding(bottom = theme.spacing.s), theme.textColorSecondary,
        PolyTheme.typography.label, 1, TextOverflow.Ellipsis)
}

/** A column with an eyebrow [FieldLabel] above [content]. */
@ExperimentalDesignUiApi
@Composable
fun LabeledField(
    label: String,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        FieldLabel(label)
        content()
    }
}

/** Shared [BasicTextField] core behind both [TextField] overloads.
 *  [fill], [glass], [transformation] and [keyboardOptions] default to the plain field. */
@Composable
internal fun FieldCore(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier,
    placeholder: String?,
    enabled: Boolean,
    invalid: Boolean,
    singleLine: Boolean,
    size: ControlSize,
    label: String?,
    leadingIcon: String?,
    leading: (@Composable () -> Unit)?,
    trailing: (@Composable () -> Unit)?,
    masked: Boolean,
    maxLength: Int,
    framed: Boolean,
    fontSize: TextUnit,
    focusRequester: FocusRequester?,
    onSubmit: (() -> Unit)?,
    interactionSource: MutableInteractionSource?,
    fill: Color? = null,
    glass: Boolean = false,
    transformation: VisualTransformation? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    hidePlaceholderWhenFocused: Boolean = false,
) {
    // A source is created only when the caller gives none. BasicTextField, the border and the
    // decoration must share it to see the same focus and hover.
    val source = interactionSource ?: remember { MutableInteractionSource() }
    // An explicit fontSize overrides the size-derived default.
    val resolvedSize = if (fontSize.isSpecified) fontSize else TextFieldDefaults.fontSize(size)
    val textStyle = rememberFieldStyle(resolvedSize)
    val focused by source.collectIsFocusedAsState()
    // An array holds the last value so that writing it doesn't trigger recomposition. The effect
    // reads it, then replaces it.
    val previous = remember { arrayOf(value) }
    LaunchedEffect(value) {
        val old = previous[0]
        previous[0] = value
        // previous is updated even when unfocused, so edits made without focus are never announced
        // later.
        if (focused) speakChange(old, value, masked)
    }
    val containerColor = fill ?: TextFieldDefaults.fill
    val resolvedModifier = fieldModifier(modifier, source, invalid, enabled, singleLine, framed,
        containerColor, glass,
        spokenLabel(label ?: placeholder, value.text, masked), focusRequester, onSubmit)
    BasicTextField(
        value = value,
        onValueChange = remember(onValueChange, value, maxLength) {
            { incoming -> onValueChange(limitedFrom(incoming, value, maxLength)) }
        },
        modifier = resolvedModifier,
        enabled = enabled,
        readOnly = false,
        textStyle = textStyle,
        keyboardOptions = keyboardOptions,
        singleLine = singleLine,
        maxLines = if (singleLine) 1 else Int.MAX_VALUE,
        minLines = 1,
        visualTransformation = transformation ?: maskFor(masked),
        interactionSource = source,
        cursorBrush = SolidColor(PolyTheme.accent),
        decorationBox = { inner ->
            FieldDecoration(value.text.isEmpty(), hidePlaceholderWhenFocused, framed, placeholder,
                leadingIcon, leading, singleLine, size, resolvedSize, source, trailing, inner)
        },
    )
}

private fun maskFor(masked: Boolean): VisualTransformation =
    if (masked) PasswordVisualTransformation() else VisualTransformation.None

/**
 * start indexes both texts; removed comes from the old text and inserted from the new one.
 */
private class Edit(val start: Int, val removed: String, val inserted: String)

/** The single contiguous text range that turns [old] into [s] (common prefix/suffix trimmed).
 *  The diff anchored at the old selection is tried first; the plain common prefix/suffix diff
 *  is the fallback when the change doesn't touch the selection. */
private fun editBetween(old: TextFieldValue, s: String): Edit {
    val o = old.text
    /**
     * The selection is clamped to the old text, and the end is kept at or after the start.
     */
    val selStart = old.selection.min.coerceIn(0, o.length)
    val selEnd = old.selection.max.coerceIn(selStart, o.length)
    var start = 0
    /**
     * The prefix match stops at the old selection start, which anchors an ambiguous insertion at
     * the caret. Old "aa" with the caret at 1 and new "aaa" gives start 1, where a plain diff
     * would give 2.
     */
    while (start < selStart && start < s.length && o[start] == s[start]) start++
    var oEnd = o.length
    var nEnd = s.length
    while (oEnd > selEnd && nEnd > start && o[oEnd - 1] == s[nEnd - 1]) {
        oEnd--; nEnd--
    }
    /**
     * Fall back to the plain prefix/suffix diff when the anchored diff doesn't reach the selection
     * on both sides, meaning the change happened away from the caret.
     */
    if (start < selStart || oEnd > selEnd) {
        start = 0
        while (start < o.length && start < s.length && o[start] == s[start]) start++
        oEnd = o.length
        nEnd = s.length
        // Both ends are bounded by start so the trimmed suffix never overlaps the prefix already
        // matched.
        while (oEnd > start && nEnd > start && o[oEnd - 1] == s[nEnd - 1]) {
            oEnd--; nEnd--
        }
    }
    return Edit(start, o.substring(start, oEnd), s.substring(start, nEnd))
}

/** Widest prefix of [text] of at most [count] chars that doesn't cut a surrogate pair. */
private fun takeWhole(text: String, count: Int): String {
    if (count >= text.length) return text
    // Zero or a negative count means head and tail already use the whole cap.
    if (count <= 0) return ""
    // If the last char that would be kept is a high surrogate, it is dropped so a pair isn't
    // split. Count 3 on "ab" plus an emoji keeps "ab".
    val end = if (Character.isHighSurrogate(text[count - 1])) count - 1 else count
    return text.substring(0, end)
}

/** Applies [maxLength] to an edit that lengthens the text past the cap: the inserted part is
 *  truncated to what fits and the caret placed after the kept characters. Other edits pass
 *  through unchanged. */
private fun limitedFrom(next: TextFieldValue, old: TextFieldValue, maxLength: Int): TextFieldValue {
    // Pass the edit through unchanged if the text is unchanged, fits the cap, or is not longer
    // than before. Deletions and same-length replacements are never altered.
    if (next.text == old.text || next.text.length <= maxLength || next.text.length <= old.text.length) return next
    val edit = editBetween(old, next.text)
    val head = next.text.substring(0, edit.start)
    val tail = next.text.substring(edit.start + edit.inserted.length)
    // The budget for the inserted text is what the cap leaves after the untouched head and tail.
    // With maxLength 5, "abc" with the caret at 3, and "defg" pasted, head is "abc", tail is "",
    // and 2 chars are kept, giving "abcde" with the caret at 5.
    val kept = takeWhole(edit.inserted, maxLength - head.length - tail.length)
    val cursor = head.length + kept.length
    // Any selection in next is dropped; the result always has a collapsed caret after the kept
    // text.
    return TextFieldValue(head + kept + tail, TextRange(cursor))
}

/** How a run of text is spoken - masked fields never reveal their content. */
private fun spokenText(text: String, masked: Boolean): String = when {
    // The masked check comes first, so whitespace in a masked field is also spoken only as a
    // count.
    masked -> if (text.length == 1) "hidden character" else "${text.length} hidden characters"
    text == " " -> "space"
    text == "\n" -> "new line"
    text == "\t" -> "tab"
    // Any all-whitespace run longer than one char is spoken as a count of spaces.
    text.isBlank() -> "${text.length} spaces"
    else -> text
}

/** Announces the change between two values to the screen reader: the inserted text, "deleted"
 *  plus the removed text, a new selection, or the text the caret moved over ("blank", "start"
 *  and "end" at the boundaries). Masked fields speak counts only. Does nothing unless
 *  [A11y.narratorActive]. */
private fun speakChange(old: TextFieldValue, value: TextFieldValue, masked: Boolean) {
    if (!A11y.narratorActive()) return
    val text: String = if (old.text == value.text) {
        // Identical text and selection mean there is nothing to say.
        if (old.selection == value.selection) return
        val v = value.text
        val sel = value.selection
        when {
            !sel.collapsed -> "selected " + spokenText(v.substring(sel.min, sel.max), masked)
            v.isEmpty() -> "blank"
            // Boundaries are spoken only when the caret arrives at them, not while it stays there.
            sel.start == v.length && old.selection.start != v.length -> "end"
            sel.start == 0 && old.selection.start != 0 -> "start"
            else -> {
                // Caret moved: speak the text it passed over.
                val start = minOf(old.selection.start, sel.start).coerceIn(0, v.length)
                val end = maxOf(old.selection.start, sel.start).coerceIn(0, v.length)
                // A caret that didn't move stays silent.
                if (start == end) return
                spokenText(v.substring(start, end), masked)
            }
        }
    } else {
        val edit = editBetween(old, value.text)
        when {
            // A replacement speaks only the inserted text; "deleted" is reserved for pure
            // removals.
            edit.inserted.isNotEmpty() -> spokenText(edit.inserted, masked)
            edit.removed.isNotEmpty() -> "deleted " + spokenText(edit.removed, masked)
            else -> return // nothing to announce
        }
    }
    A11y.say(text, true)
}

/** The field's accessibility label: the field name ([label] ?: [placeholder]) joined with the
 *  content (or `blank` when empty) so a screen reader announces both. Masked values speak as a
 *  count so passwords are never revealed. */
private fun spokenLabel(label: String?, value: String, masked: Boolean): String {
    val content = when {
        // Empty is checked before masked, so an empty password field says "blank".
        value.isEmpty() -> "blank"
        masked -> "${value.length} hidden characters"
        else -> value
    }
    // A null or blank name leaves just the content.
    return if (label.isNullOrBlank()) content else "$label, $content"
}

/** The field body text style at [fontSize], sized through [FontSizing]; recomputed when the
 *  theme, density or surface ratio changes. */
@Composable
private fun rememberFieldStyle(fontSize: TextUnit): TextStyle {
    val theme = PolyTheme.current
    val density = LocalDensity.current
    val ratio = surfaceRatio()
    // ratio is used only as a key; a change rebuilds the style without being passed in.
    return remember(theme, fontSize, density, ratio) {
        FontSizing.apply(TextStyle(color = theme.textColor, fontSize = fontSize, fontFamily = theme.fontFamily), density)
    }
}

/** The field chrome and behavior modifiers used by [FieldCore]: border/fill, the a11y label,
 *  enabled alpha, focus requesting and Enter-to-submit. */
@Composable
private fun fieldModifier(
    modifier: Modifier,
    source: MutableInteractionSource,
    invalid: Boolean,
    enabled: Boolean,
    singleLine: Boolean,
    framed: Boolean,
    fill: Color,
    glass: Boolean,
    label: String,
    focusRequester: FocusRequester?,
    onSubmit: (() -> Unit)?,
): Modifier {
    val theme = PolyTheme.current
    val host = DesignUi.current
    val focused by source.collectIsFocusedAsState()
    val targetBorder = FieldDefaults.borderColor(FieldState.of(false, focused, invalid))
    val borderColor by Motion.animateColorAsState(targetBorder, Motion.colorSpec(), "fieldBorder")
    val fieldShape: Shape = TextFieldDefaults.shape

    val frame = when {
        !framed -> Modifier
        glass -> Modifier.glassFrame(
            shape = fieldShape,
            fill = { fill },
            border = { borderColor },
        )
        else -> Modifier.background(fill, fieldShape).border(1.dp, borderColor, fieldShape)
    }
    val throughA11y = modifier
        .then(TextInputFocusElement(host))
        .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
        .a11yField(label)
    // Enter is handled only in single-line fields with a handler, so multi-line fields keep Enter
    // for new lines.
    val submitHandler = if (onSubmit == null || !singleLine) Modifier
    else Modifier.onPreviewKeyEvent { event ->
        val submit = enabled && event.type == KeyEventType.KeyDown &&
            (event.key == Key.Enter || event.key == Key.NumPadEnter)
        if (submit) onSubmit()
        // Returning true consumes Enter before the inner text field sees it; other keys pass
        // through.
        submit
    }
    return throughA11y
        .then(submitHandler)
        .graphicsLayer { alpha = if (enabled) 1f else theme.disabledAlpha }
        .then(frame)
}

/** The field's leading/input/trailing row, padded when [framed]. */
@Composable
private fun FieldDecoration(
    empty: Boolean,
    hidePlaceholderWhenFocused: Boolean,
    framed: Boolean,
    placeholder: String?,
    leadingIcon: String?,
    leading: (@Composable () -> Unit)?,
    singleLine: Boolean,
    size: ControlSize,
    fontSize: TextUnit,
    source: MutableInteractionSource,
    trailing: (@Composable () -> Unit)?,
    inner: @Composable () -> Unit,
) {
    val theme = PolyTheme.current
    val isHovered by source.collectIsHoveredAsState()
    val isFocused by source.collectIsFocusedAsState()
    // The icon brightens while the field is hovered or focused.
    val targetIconTint =
        if (!isHovered && !isFocused) theme.textColorSecondary else theme.textColor
    val iconTint by Motion.animateColorAsState(targetIconTint, Motion.colorSpec())

    // Unframed fields get no minimum height or padding, so inline editing sits flush with the
    // surrounding text.
    val contentModifier = if (framed) {
        Modifier
            .defaultMinSize(minHeight = size.height)
            .padding(
                horizontal = FieldDefaults.horizontalPadding(size),
                vertical = if (singleLine) 4.dp else 7.dp, // optical inset inside the bar
            )
    } else {
        Modifier
    }
    Row(
        modifier = contentModifier,
        horizontalArrangement = Arrangement.spacedBy(FieldDefaults.contentSpacing),
        // Multi-line fields align their icons to the top rather than the middle.
        verticalAlignment = if (singleLine) Alignment.CenterVertically else Alignment.Top,
    ) {
        when {
            // leading wins when both leading and leadingIcon are given.
            leading != null -> leading()
            leadingIcon != null -> Icon(
                leadingIcon,
                null,
                Modifier.size(TextFieldDefaults.iconSize(size)),
                iconTint,
            )
        }
        // Optionally hide the placeholder while the field has focus.
        val showPlaceholder = empty && (!hidePlaceholderWhenFocused || !isFocused)
        FieldText(showPlaceholder, placeholder, singleLine, fontSize, inner)
        trailing?.invoke()
    }
}

/** The flexing text column: the placeholder behind the input. */
@Composable
private fun RowScope.FieldText(
    empty: Boolean,
    placeholder: String?,
    singleLine: Boolean,
    fontSize: TextUnit,
    inner: @Composable () -> Unit,
) {
    // The weight gives the text all the width left between the leading and trailing content.
    Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
        if (empty && placeholder != null) {
            // Same font size as the input text.
            Text(
                text = placeholder,
                style = PolyTheme.typography.body.copy(fontSize = fontSize, fontWeight = FontWeight.Normal),
                color = PolyTheme.current.textColorSecondary,
                maxLines = if (singleLine) 1 else Int.MAX_VALUE,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // inner is drawn after the placeholder so the caret and typed text sit on top.
        inner()
    }
}
