package org.melmevik.design.ui.internal.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties

/**
 * The kit's popup layer: [content] is shown in a window-level popup placed by [position]. The
 * caller keeps it composed for as long as it is shown, including any exit animation it runs.
 *
 * @param onDismiss called on a click outside the popup; null means outside clicks never dismiss
 * it. Escape is not handled here; popups that close on Escape register [EscapeCloses] themselves.
 * @param canConsumeMouse whether the popup takes input focus and blocks clicks from reaching the
 * UI beneath it (menus, open dialogs). Tooltips, toasts and submenus pass false, and so does a
 * dialog that is closing.
 */
@Composable
internal fun RetainedPopup(
    position: PopupPositionProvider,
    onDismiss: (() -> Unit)?,
    canConsumeMouse: Boolean,
    content: @Composable () -> Unit,
) {
    Popup(
        popupPositionProvider = position,
        onDismissRequest = onDismiss,
        properties = PopupProperties(
            focusable = canConsumeMouse,
            dismissOnBackPress = false,
            dismissOnClickOutside = onDismiss != null,
            clippingEnabled = false,
        ),
        content = content,
    )
}
