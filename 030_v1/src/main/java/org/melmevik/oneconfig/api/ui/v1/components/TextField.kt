/*
 * Re-exports deprecated text-input composables under the experimental v1 API by forwarding each
 * call to the matching composable in design-ui. Each public function takes the same parameters as
 * its target and passes them straight on. The one value that gets converted is size, which goes
 * through toKit() to turn this package's ControlSize into the size type the design-ui TextField
 * takes. The hidden overloads near the end accept older, shorter parameter lists and route into
 * the two full TextField overloads, so every text-field path reaches design-ui through those two.
 * No state is held here; the text lives in the caller's value and onValueChange pair.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import kotlin.DeprecationLevel
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit

/**
 * Moved to design-ui as `org.melmevik.design.ui.components.TextField`.
 * This will be removed in a later release.
 */
@ExperimentalOneConfigUiApi
@Composable
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.TextField. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        expression = "TextField(value = value, onValueChange = onValueChange, modifier = modifier, placeholder = placeholder, enabled = enabled, invalid = invalid, singleLine = singleLine, size = size, label = label, leadingIcon = leadingIcon, leading = leading, trailing = trailing, masked = masked, maxLength = maxLength, framed = framed, fontSize = fontSize, focusRequester = focusRequester, onSubmit = onSubmit, interactionSource = interactionSource, visualTransformation = visualTransformation, hidePlaceholderWhenFocused = hidePlaceholderWhenFocused)",
        imports = ["org.melmevik.design.ui.components.TextField"],
    ),
)
/**
 * Arguments are forwarded by position, so their order here must match the design-ui parameter
 * order. Several neighbours share a type: enabled, invalid and singleLine are all Boolean, label
 * and leadingIcon are both String?, and leading and trailing are both optional composables. A swap
 * between any of these would still compile and would only show up as changed behaviour.
 */
public fun TextField(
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
    fontSize: androidx.compose.ui.unit.TextUnit = androidx.compose.ui.unit.TextUnit.Unspecified,
    focusRequester: androidx.compose.ui.focus.FocusRequester? = null,
    onSubmit: (() -> Unit)? = null,
    interactionSource: androidx.compose.foundation.interaction.MutableInteractionSource? = null,
    visualTransformation: androidx.compose.ui.text.input.VisualTransformation? = null,
    hidePlaceholderWhenFocused: Boolean = false,
): Unit = org.melmevik.design.ui.components.TextField(
    value,
    onValueChange,
    modifier,
    placeholder,
    enabled,
    invalid,
    singleLine,
    size.toKit(),
    label,
    leadingIcon,
    leading,
    trailing,
    masked,
    maxLength,
    framed,
    fontSize,
    focusRequester,
    onSubmit,
    interactionSource,
    visualTransformation,
    hidePlaceholderWhenFocused,
)

/**
 * Moved to design-ui as `org.melmevik.design.ui.components.TextField`.
 * This will be removed in a later release.
 */
@ExperimentalOneConfigUiApi
@Composable
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.TextField. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        expression = "TextField(value = value, onValueChange = onValueChange, modifier = modifier, placeholder = placeholder, enabled = enabled, invalid = invalid, singleLine = singleLine, size = size, label = label, leadingIcon = leadingIcon, leading = leading, trailing = trailing, masked = masked, maxLength = maxLength, framed = framed, fontSize = fontSize, focusRequester = focusRequester, onSubmit = onSubmit, interactionSource = interactionSource, visualTransformation = visualTransformation, hidePlaceholderWhenFocused = hidePlaceholderWhenFocused)",
        imports = ["org.melmevik.design.ui.components.TextField"],
    ),
)
/**
 * This works like the String version but takes a TextFieldValue, which carries selection and
 * composition along with the text. The caller therefore gets cursor state back through
 * onValueChange. size again goes through toKit(), and the same rule on positional order applies.
 */
public fun TextField(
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
    fontSize: androidx.compose.ui.unit.TextUnit = androidx.compose.ui.unit.TextUnit.Unspecified,
    focusRequester: androidx.compose.ui.focus.FocusRequester? = null,
    onSubmit: (() -> Unit)? = null,
    interactionSource: androidx.compose.foundation.interaction.MutableInteractionSource? = null,
    visualTransformation: androidx.compose.ui.text.input.VisualTransformation? = null,
    hidePlaceholderWhenFocused: Boolean = false,
): Unit = org.melmevik.design.ui.components.TextField(
    value,
    onValueChange,
    modifier,
    placeholder,
    enabled,
    invalid,
    singleLine,
    size.toKit(),
    label,
    leadingIcon,
    leading,
    trailing,
    masked,
    maxLength,
    framed,
    fontSize,
    focusRequester,
    onSubmit,
    interactionSource,
    visualTransformation,
    hidePlaceholderWhenFocused,
)

/**
 * Moved to design-ui as `org.melmevik.design.ui.components.FieldLabel`.
 * This will be removed in a later release.
 */
@ExperimentalOneConfigUiApi
@Composable
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.FieldLabel. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        expression = "FieldLabel(text = text, modifier = modifier)",
        imports = ["org.melmevik.design.ui.components.FieldLabel"],
    ),
)
/**
 * text and modifier are passed through unchanged, with no conversion.
 */
public fun FieldLabel(
    text: String,
    modifier: Modifier = Modifier,
): Unit = org.melmevik.design.ui.components.FieldLabel(
    text,
    modifier,
)

/**
 * Moved to design-ui as `org.melmevik.design.ui.components.LabeledField`.
 * This will be removed in a later release.
 */
@ExperimentalOneConfigUiApi
@Composable
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.LabeledField. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        expression = "LabeledField(label = label, modifier = modifier, content = content)",
        imports = ["org.melmevik.design.ui.components.LabeledField"],
    ),
)
/**
 * content keeps its ColumnScope receiver and is handed over as it is. Its lambda type matches the
 * design-ui LabeledField, so no wrapping is needed.
 */
public fun LabeledField(
    label: String,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
): Unit = org.melmevik.design.ui.components.LabeledField(
    label,
    modifier,
    content,
)

/**
 * DeprecationLevel.HIDDEN keeps this JVM signature for code already compiled against it, while
 * making it invisible to source calls, including calls inside this file. So the four-argument call
 * here cannot pick a hidden overload and resolves to the full String TextField. null fills
 * placeholder, and every later parameter takes its default.
 */
@Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
public fun TextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier,
): Unit = TextField(value, onValueChange, modifier, null)

/**
 * The fifth positional argument, true, lands on enabled of the full String overload. That is also
 * its default, so the result is the same as passing only the placeholder.
 */
@Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
public fun TextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier,
    placeholder: String?,
): Unit = TextField(value, onValueChange, modifier, placeholder, true)

/**
 * Named arguments are needed because the three extra parameters sit at other positions in the full
 * overload. For example, invalid is seventh here but sixth there, and leadingIcon is fifth here
 * but tenth there. Positional passing would bind them to the wrong parameters.
 */
@Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
public fun TextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier,
    placeholder: String?,
    leadingIcon: String?,
    maxLength: Int,
    invalid: Boolean,
): Unit = TextField(value, onValueChange, modifier, placeholder, invalid = invalid, leadingIcon = leadingIcon, maxLength = maxLength)

/**
 * This parameter list has no size, leading, visualTransformation or hidePlaceholderWhenFocused.
 * size and leading are set explicitly to the same values the full overload uses as defaults, and
 * the last two fall back to their defaults, null and false. Because named arguments are used, the
 * differing order of enabled, invalid and the rest does not matter.
 */
@Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
public fun TextField(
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
    fontSize: androidx.compose.ui.unit.TextUnit,
    label: String?,
    masked: Boolean,
    focusRequester: androidx.compose.ui.focus.FocusRequester?,
    interactionSource: androidx.compose.foundation.interaction.MutableInteractionSource?,
    trailing: (@Composable () -> Unit)?,
    onSubmit: (() -> Unit)?,
): Unit = TextField(
    value,
    onValueChange = onValueChange,
    modifier = modifier,
    placeholder = placeholder,
    enabled = enabled,
    invalid = invalid,
    singleLine = singleLine,
    size = TextFieldDefaults.size,
    label = label,
    leadingIcon = leadingIcon,
    leading = null,
    trailing = trailing,
    masked = masked,
    maxLength = maxLength,
    framed = framed,
    fontSize = fontSize,
    focusRequester = focusRequester,
    onSubmit = onSubmit,
    interactionSource = interactionSource,
)

/**
 * This does the same as the four-argument String shim, but for TextFieldValue. The positional true
 * again binds to enabled. The call resolves to the full TextFieldValue overload because hidden
 * overloads take no part in resolution.
 */
@Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
public fun TextField(
    value: androidx.compose.ui.text.input.TextFieldValue,
    onValueChange: (androidx.compose.ui.text.input.TextFieldValue) -> Unit,
    modifier: Modifier,
    placeholder: String?,
): Unit = TextField(value, onValueChange, modifier, placeholder, true)

/**
 * This mirrors the long String shim: the same missing parameters are filled the same way. It is
 * routed to the TextFieldValue overload, so selection and composition in value reach design-ui
 * intact.
 */
@Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
public fun TextField(
    value: androidx.compose.ui.text.input.TextFieldValue,
    onValueChange: (androidx.compose.ui.text.input.TextFieldValue) -> Unit,
    modifier: Modifier,
    placeholder: String?,
    leadingIcon: String?,
    maxLength: Int,
    invalid: Boolean,
    enabled: Boolean,
    singleLine: Boolean,
    framed: Boolean,
    fontSize: androidx.compose.ui.unit.TextUnit,
    label: String?,
    masked: Boolean,
    focusRequester: androidx.compose.ui.focus.FocusRequester?,
    interactionSource: androidx.compose.foundation.interaction.MutableInteractionSource?,
    trailing: (@Composable () -> Unit)?,
    onSubmit: (() -> Unit)?,
): Unit = TextField(
    value,
    onValueChange = onValueChange,
    modifier = modifier,
    placeholder = placeholder,
    enabled = enabled,
    invalid = invalid,
    singleLine = singleLine,
    size = TextFieldDefaults.size,
    label = label,
    leadingIcon = leadingIcon,
    leading = null,
    trailing = trailing,
    masked = masked,
    maxLength = maxLength,
    framed = framed,
    fontSize = fontSize,
    focusRequester = focusRequester,
    onSubmit = onSubmit,
    interactionSource = interactionSource,
)
