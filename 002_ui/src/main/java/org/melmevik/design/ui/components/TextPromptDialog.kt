package org.melmevik.design.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.internal.themes.resolvedStatus
import org.melmevik.design.ui.theme.PolyTheme

/**
 * A single-purpose modal that collects one line of text (a rename, a name, a
 * search…) from the user.
 *
 * The text field takes focus as soon as the dialog opens, Enter submits (when
 * valid), and the confirm button stays disabled until [validate] passes — so a
 * host never receives a value that [validate] rejects.
 *
 * The dialog owns the draft text and only reports it through [onConfirm] when it
 * is good; everything else is the host's job.
 *
 * @param title Header title, also used as the field's accessibility label.
 * @param initial Starting value for the text field, cut to [maxLength].
 * @param onConfirm Invoked with the final text when the confirm button (or
 * Enter) fires and [validate] returns null for it.
 * @param onDismiss Invoked when the dialog is dismissed or the dismiss button is
 * pressed.
 * @param modifier Layout modifier.
 * @param confirmLabel Confirm button label.
 * @param validate Returns a human-readable error for invalid input, or null when
 * the value is acceptable. The message is shown under the field once the user
 * has edited it, and gates the confirm button. Defaults to accepting anything.
 * @param subtitle Optional body line above the field (e.g. context for which
 * item is being renamed).
 * @param placeholder Optional placeholder shown in the empty field.
 * @param maxLength Maximum characters the field accepts.
 * @param width Fixed content width.
 * @param dismissLabel Dismiss button label.
 * @param buttonLayout Footer arrangement: [DialogButtonLayout.End] (default) or
 * [DialogButtonLayout.Fill] (equal-width buttons).
 * @param confirmIcon Optional icon for the confirm button.
 * @param dismissIcon Optional icon for the dismiss button.
 */
@ExperimentalDesignUiApi
@Composable
fun TextPromptDialog(
    title: String,
    initial: String,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    confirmLabel: String? = DialogDefaults.saveLabel,
    validate: (String) -> String? = { null },
    subtitle: String? = null,
    placeholder: String? = null,
    maxLength: Int = Int.MAX_VALUE,
    width: Dp = DialogDefaults.width,
    dismissLabel: String? = DialogDefaults.cancelLabel,
    buttonLayout: DialogButtonLayout? = DialogButtonLayout.End,
    confirmIcon: String? = null,
    dismissIcon: String? = null,
) {
    val theme = PolyTheme.current
    // Not keyed, so later changes to initial or maxLength don't reset the draft. With maxLength 4,
    // an initial "abcdef" starts as "abcd".
    var value by remember { mutableStateOf(initial.take(maxLength)) }
    // Stays false until the first edit, so an invalid initial value (for example empty) disables
    // confirm without showing an error yet.
    var touched by remember { mutableStateOf(false) }
    // Recomputed on every recomposition, so it always matches the current value and validate.
    val error = validate(value)
    // Latest-callback capture
    val currentOnConfirm by rememberUpdatedState(onConfirm)
    // Re-runs validate on the current draft, so Enter via onSubmit can't submit a value the
    // disabled button would block. It calls onConfirm through rememberUpdatedState, so the newest
    // lambda from the host is used.
    val confirm: () -> Unit = { if (validate(value) == null) currentOnConfirm(value) }

    val focusRequester = remember { FocusRequester() }
    // Keyed on the remembered requester, so focus is requested once when the dialog enters
    // composition. requestFocus can throw if the requester isn't attached yet; that failure only
    // leaves the field unfocused.
    LaunchedEffect(focusRequester) {
        runCatching { focusRequester.requestFocus() }
    }

    // Only Fill gives each button weight 1 for equal widths; End and null leave buttons at their
    // natural size.
    val fill = buttonLayout == DialogButtonLayout.Fill
    ModalDialog(
        onDismiss = onDismiss,
        modifier = modifier,
        width = width,
        title = { DialogTitle(title) },
        buttons = {
            val buttonModifier = if (fill) Modifier.weight(1f) else Modifier
            // A null dismiss label leaves the dialog without a dismiss button.
            if (dismissLabel != null) {
                when {
                    // The icon argument is passed only when an icon is given.
                    dismissIcon != null -> TextButton(
                        text = dismissLabel,
                        icon = dismissIcon,
                        onClick = onDismiss,
                        modifier = buttonModifier,
                    )

                    else -> TextButton(
                        text = dismissLabel,
                        onClick = onDismiss,
                        modifier = buttonModifier,
                    )
                }
            }
            when {
                confirmIcon != null -> TextButton(
                    text = confirmLabel.orEmpty(),
                    icon = confirmIcon,
                    onClick = confirm,
                    modifier = buttonModifier,
                    style = ControlStyle.Primary,
                    enabled = error == null,
                )

                else -> TextButton(
                    text = confirmLabel.orEmpty(),
                    onClick = confirm,
                    modifier = buttonModifier,
                    style = ControlStyle.Primary,
                    enabled = error == null,
                )
            }
        },
        buttonLayout = buttonLayout ?: DialogButtonLayout.End,
    ) {
        if (subtitle != null) DialogBody(subtitle)
        TextField(
            value = value,
            onValueChange = {
                value = it
                touched = true
            },
            modifier = Modifier.fillMaxWidth(),
            placeholder = placeholder,
            invalid = touched && error != null,
            singleLine = true,
            label = title,
            maxLength = maxLength,
            fontSize = theme.typography.body.fontSize,
            focusRequester = focusRequester,
            onSubmit = confirm,
        )
        // Same condition as isError, so the message and the error state appear together.
        if (touched && error != null) {
            // Uses the resolved status danger colour when there is one, otherwise theme.error.
            val status = theme.resolvedStatus
            Text(
                text = error,
                modifier = Modifier,
                color = status?.danger?.text ?: theme.error,
                style = theme.typography.small,
            )
        }
    }
}
