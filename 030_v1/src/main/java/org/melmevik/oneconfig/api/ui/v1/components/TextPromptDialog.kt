/*
 * Shows a modal dialog with one single-line text field, holding the typed value and an edited flag
 * as remembered state. Each recomposition runs validate on the current value, and a non-null
 * result disables the confirm button and, once the user has typed, marks the field invalid. The
 * confirm button and the field's submit action both go through one submit lambda that validates
 * again before calling the newest onConfirm. The dismiss button and a dismiss request call
 * onDismiss directly.
 */
package org.melmevik.oneconfig.api.ui.v1.components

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
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme

/**
 * A modal dialog that asks the user to type a line of text. Confirm is disabled while [validate]
 * reports the value invalid by returning an error message.
 *
 * Opt in with [ExperimentalOneConfigUiApi].
 */
@ExperimentalOneConfigUiApi
@Composable
fun TextPromptDialog(
    title: String,
    initial: String,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    confirmLabel: String = DialogDefaults.saveLabel,
    validate: (String) -> String? = { null },
    subtitle: String? = null,
    placeholder: String? = null,
    maxLength: Int = Int.MAX_VALUE,
    width: Dp = DialogDefaults.width,
    dismissLabel: String = DialogDefaults.cancelLabel,
    buttonLayout: DialogButtonLayout = DialogButtonLayout.End,
    confirmIcon: String? = null,
    dismissIcon: String? = null,
) {
    val theme = OneConfigTheme.current
    // Starts from initial cut to maxLength, so initial "abcdef" with maxLength 3 gives "abc";
    // because remember has no key, a later change to initial is ignored while the dialog stays in
    // composition.
    var value by remember { mutableStateOf(initial.take(maxLength)) }
    var edited by remember { mutableStateOf(false) }
    // Computed on every recomposition and not remembered, so it follows both the latest value and
    // the latest validate.
    val error = validate(value)
    val latestConfirm = rememberUpdatedState(onConfirm)
    // Reads value at call time through the state delegate and runs validate again, so a keyboard
    // submit from the field cannot confirm an invalid value, which the disabled button alone would
    // not stop; rememberUpdatedState lets a new onConfirm take effect without rebuilding this
    // lambda.
    val submit = remember(validate, latestConfirm) { { if (validate(value) == null) latestConfirm.value(value) } }
    val fieldFocus = remember { FocusRequester() }
    // With Fill, each button gets weight 1, so the two buttons split the row evenly.
    val fillButtons = buttonLayout == DialogButtonLayout.Fill
    // Hand keyboard focus to the field as soon as the dialog opens, so the user can type immediately.
    LaunchedEffect(fieldFocus) { runCatching { fieldFocus.requestFocus() } }
    ModalDialog(
        onDismissRequest = onDismiss,
        modifier = modifier,
        width = width,
        title = { DialogTitle(title) },
        buttons = {
            val rowWeight = if (fillButtons) Modifier.weight(1f) else Modifier
            if (dismissIcon != null) TextButton(dismissLabel, dismissIcon, onDismiss, rowWeight)
            else TextButton(dismissLabel, onDismiss, rowWeight)
            if (confirmIcon != null) TextButton(confirmLabel, confirmIcon, submit, rowWeight, ControlStyle.Primary, enabled = error == null)
            else TextButton(confirmLabel, submit, rowWeight, ControlStyle.Primary, enabled = error == null)
        },
        buttonLayout = buttonLayout,
    ) {
        if (subtitle != null) DialogBody(subtitle)
        TextField(
            text = value,
            onValueChange = remember { { text: String -> value = text; edited = true } },
            modifier = Modifier.fillMaxWidth(),
            placeholder = placeholder,
            invalid = edited && error != null,
            singleLine = true,
            recencyKey = title,
            maxLength = maxLength,
            fontSize = theme.typography.body.fontSize,
            focus = fieldFocus,
            onSubmit = submit,
        )
        // Only surface an error once the user has edited the value.
        if (edited && error != null) Text(error, Modifier, style = theme.typography.small, color = theme.error)
    }
}
