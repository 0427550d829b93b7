package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.a11y.Announce
import org.melmevik.oneconfig.api.ui.v1.a11y.notFocusable
import org.melmevik.oneconfig.api.ui.v1.internal.componentsBridge
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme

private val DIALOG_WIDTH = 420.dp
private val DIALOG_PADDING = PaddingValues(20.dp)
private val DIALOG_SPACING = 12.dp
/**
 * The scrim is black at 45% opacity, so the screen behind stays visible but dimmed.
 */
private val SCRIM = Color.Black.copy(alpha = 0.45f)

/** A modal dialog: a popup card centered over a full-screen scrim, with
 * Escape-to-close and a focus-trapped panel. Use for confirmations, forms, and other dialogs.
 *
 * Keyboard and accessibility:
 * - **Escape** calls [onDismiss].
 * - The panel sits in a focus-trapped popup window, so keyboard and screen reader focus stays inside
 *   it; the title is announced, so dialogs are identified as they open.
 *
 * @param onDismiss called when the user requests the dialog be closed (Escape, or a click on the scrim).
 * @param content the dialog body; typically a [DialogTitle], body text, and [DialogButtons]. */
@ExperimentalOneConfigUiApi
@Composable
fun ModalDialog(onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) = ModalDialog(onDismiss, DIALOG_WIDTH, Dp.Unspecified, DIALOG_PADDING, DIALOG_SPACING, dismissOnScrim = true, content)

/** [ModalDialog] with an explicit [width] and scrim-dismiss behaviour. See the primary overload. */
@ExperimentalOneConfigUiApi
@Composable
fun ModalDialog(onDismiss: () -> Unit, width: Dp, dismissOnScrim: Boolean, content: @Composable ColumnScope.() -> Unit) = ModalDialog(onDismiss, width, Dp.Unspecified, DIALOG_PADDING, DIALOG_SPACING, dismissOnScrim, content)

/** [ModalDialog] with full control over [width], fixed [height] ([Dp.Unspecified] = wrap content), [padding],
 * [spacing] between content rows, and scrim-dismiss behaviour.
 *
 * Layering: the overlay is a full-screen [Popup] with a translucent scrim.
 *
 * See the primary overload for keyboard and accessibility details. */
@ExperimentalOneConfigUiApi
@Composable
fun ModalDialog(
    onDismiss: () -> Unit,
    width: Dp,
    height: Dp,
    padding: PaddingValues,
    spacing: Dp,
    dismissOnScrim: Boolean,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Escape handling is composed here, outside the Popup, so it is active whenever the dialog is
    // in composition. The popup also reports outside clicks to onDismiss through onDismissRequest
    // when dismissOnScrim is true.
    EscapeCloses(onDismiss)
    Popup(
        alignment = Alignment.Center,
        onDismissRequest = onDismiss,
        properties = PopupProperties(focusable = true, dismissOnClickOutside = dismissOnScrim),
    ) {
        // This Box fills the popup, so the scrim covers the whole screen. Without dismissOnScrim
        // it still swallows clicks, so nothing beneath the dialog can be clicked while it is open.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(SCRIM)
                // Scrim click-to-dismiss is a mouse convenience; keep it out of the Tab order.
                .then(if (dismissOnScrim) Modifier.notFocusable().clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onDismiss) else Modifier.then(Modifier.swallowClicks())),
            contentAlignment = Alignment.Center,
        ) {
            // ModalPanel swallows its own clicks. Without that, a click inside the card would
            // reach the scrim's clickable and dismiss the dialog.
            ModalPanel(width = width, height = height, padding = padding, spacing = spacing, modifier = Modifier, content = content)
        }
    }
}

/** The themed dialog card shown by [ModalDialog]: themed popup surface, click-swallowing (so clicks inside the
 * card never reach the dismissing scrim), padded column with spaced rows. Useful on its own to render the
 * panel inside a host that manages its own overlay; it does not dim the screen.
 *
 * @param width fixed panel width.
 * @param modifier applied to the panel. */
@ExperimentalOneConfigUiApi
@Composable
fun ModalPanel(width: Dp, modifier: Modifier, content: @Composable ColumnScope.() -> Unit) = ModalPanel(width, Dp.Unspecified, DIALOG_PADDING, DIALOG_SPACING, modifier, content)

/** [ModalPanel] with explicit [height], [padding] and [spacing]; see the simpler overload. */
@ExperimentalOneConfigUiApi
@Composable
fun ModalPanel(
    width: Dp,
    height: Dp,
    padding: PaddingValues,
    spacing: Dp,
    modifier: Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Width and height are applied before popupSurface, so the surface takes that size.
    // swallowClicks comes before padding, so the padded margin inside the card also blocks clicks.
    // An Unspecified height adds no height modifier and the panel wraps its content.
    Column(
        modifier = componentsBridge().popupSurface(modifier.width(width).then(if (height == Dp.Unspecified) Modifier else Modifier.height(height)), OneConfigTheme.current.popupShape).swallowClicks().padding(padding),
        verticalArrangement = Arrangement.spacedBy(spacing),
        content = content,
    )
}

/** A dialog title: an [Announce]d heading (announcement fires on composition, so screen readers name
 * the dialog as it opens) styled as the panel heading. */
@ExperimentalOneConfigUiApi
@Composable
fun DialogTitle(text: String) {
    // The title is announced before the heading text is composed, so each composition of a
    // DialogTitle fires the announcement.
    Announce(text)
    // maxLines of Int.MAX_VALUE lets long titles wrap instead of being cut off.
    Text(text, Modifier, OneConfigTheme.current.textColor, 18.sp, null, BaselineShift.None, FontWeight.SemiBold, TextAlign.Start, Int.MAX_VALUE, TextOverflow.Clip)
}

/** A right-aligned row for a dialog's action buttons (typically a secondary cancel and a primary
 * confirm), with uniform spacing. */
@ExperimentalOneConfigUiApi
@Composable
fun DialogButtons(content: @Composable RowScope.() -> Unit) = Row(modifier = Modifier.fillMaxWidth().padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End), verticalAlignment = Alignment.Top, content = content)

/** Convenience confirmation dialog: a title, body text, and a cancel + confirm button pair. Escape and
 * the cancel button both call [onDismiss]; use [ConfirmDialog] overloads for icons, danger styling, and
 * button enablement.
 *
 * The cancel label is read from the game's string table (`gui.cancel`), falling back to "Cancel" when
 * no translation is available.
 *
 * @param title dialog heading.
 * @param text body message (typically multi-line).
 * @param confirmLabel label for the confirming action (e.g. "Delete").
 * @param onConfirm called when the user confirms (callers should also dismiss the dialog).
 * @param onDismiss called on cancel or Escape. */
@ExperimentalOneConfigUiApi
@Composable
fun ConfirmDialog(title: String, text: String, confirmLabel: String, onConfirm: () -> Unit, onDismiss: () -> Unit) = ConfirmDialog(title, text, confirmLabel, dismissLabel = cancelLabel(), icon = null, danger = false, confirmEnabled = true, onConfirm, onDismiss)

/** Confirmation dialog with full control over the action button: an optional [confirmLabel] (supply `null`
 * to show only a dismiss button), an optional [icon] glyph on the confirm button, [danger] styling
 * (danger vs. primary button style), and [confirmEnabled] to disable the action (e.g. a confirm-by-typing
 * gate). See the simpler [ConfirmDialog] overload for the common case. */
@ExperimentalOneConfigUiApi
@Composable
fun ConfirmDialog(title: String, text: String, confirmLabel: String?, dismissLabel: String, icon: String?, danger: Boolean, confirmEnabled: Boolean, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // The default overload uses a 420.dp width and dismissOnScrim = true, so a scrim click also
    // calls onDismiss.
    ModalDialog(onDismiss) {
        DialogTitle(title)
        Text(text, Modifier, OneConfigTheme.current.textColorSecondary, 14.sp, null, BaselineShift.None, FontWeight.Normal, TextAlign.Start, Int.MAX_VALUE, TextOverflow.Clip)
        DialogButtons {
            // The dismiss button is always enabled, so the dialog can always be closed from the
            // keyboard as well as with Escape.
            TextButton(dismissLabel, null, Modifier, ButtonStyle.Secondary, true, onDismiss)
            // When confirmLabel is null, only the dismiss button is shown, and icon, danger and
            // confirmEnabled have no effect. This button comes after the dismiss button, so the
            // end-aligned row places it rightmost.
            if (confirmLabel != null) TextButton(confirmLabel, icon, Modifier, if (danger) ButtonStyle.Danger else ButtonStyle.Primary, confirmEnabled, onConfirm)
        }
    }
}

// Falls back to "Cancel" when translation fails or returns the key itself (no translation present).
private fun cancelLabel(): String = try {
    // translateString returns the key itself when no translation exists. The takeIf below compares
    // against this same literal, so both must change together.
    Platform.i18n().translateString("gui.cancel")
} catch (e: Throwable) {
    null
}?.takeIf { it != "gui.cancel" } ?: "Cancel"
