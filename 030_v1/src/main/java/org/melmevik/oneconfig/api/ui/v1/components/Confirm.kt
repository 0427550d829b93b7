package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Dp
import org.melmevik.design.ui.components.AnchoredConfirm as DKAnchoredConfirm
import org.melmevik.design.ui.components.ArmedConfirmButton as DKArmedConfirmButton
import org.melmevik.design.ui.components.ConfirmPopover as DKConfirmPopover

@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.Confirm. This will be removed in a later release.",
    ReplaceWith("Confirm", "org.melmevik.design.ui.components.Confirm"),
)
@ExperimentalOneConfigUiApi
object Confirm {
    @JvmStatic
    val hasPending: Boolean get() = org.melmevik.design.ui.components.Confirm.hasPending

    /** Asks to confirm an action. */
    @JvmStatic
    fun ask(
        title: String,
        text: String,
        confirmLabel: String,
        onConfirm: () -> Unit,
        style: ControlStyle = ControlStyle.Danger,
        icon: String? = null,
        onCancel: () -> Unit = {},
    ): ConfirmRequest =
        org.melmevik.design.ui.components.Confirm.ask(
            title = title,
            text = text,
            confirmLabel = confirmLabel,
            onConfirm = onConfirm,
            style = style.toKit(),
            icon = icon,
            onCancel = onCancel,
        ).toOld()

    @JvmStatic
    fun cancel(request: ConfirmRequest): Boolean = org.melmevik.design.ui.components.Confirm.cancel(request.toKit())

    @JvmStatic
    fun cancelAll() = org.melmevik.design.ui.components.Confirm.cancelAll()
}

/**
 * Confirmation popover, forwarded to the design-ui implementation with [style] and
 * [size] converted to their design-kit equivalents.
 *
 * @param text Body message.
 * @param confirmLabel Confirm button label (e.g. "Remove").
 * @param onConfirm Confirm action.
 * @param onDismiss Dismiss action.
 * @param modifier Outer modifier on the whole popover.
 * @param title Optional heading.
 * @param dismissLabel Cancel button label.
 * @param style Button style (default [ControlStyle.Danger]).
 * @param icon Optional icon.
 * @param width Confirmation panel width.
 * @param padding Confirmation panel inset.
 * @param spacing Gap between the panel's title, text, and buttons.
 * @param size Button size (default [ControlSize.Compact]).
 */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.ConfirmPopover. " + "This will be removed in a later release.", ReplaceWith("ConfirmPopover(text = text, confirmLabel = confirmLabel, onConfirm = onConfirm, onDismiss = onDismiss, modifier = modifier, title = title, dismissLabel = dismissLabel, style = style, icon = icon, width = width, padding = padding, spacing = spacing, size = size)", "org.melmevik.design.ui.components.ConfirmPopover"))@ExperimentalOneConfigUiApi
@Composable
fun ConfirmPopover(
    text: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    dismissLabel: String = DialogDefaults.cancelLabel,
    style: ControlStyle = ControlStyle.Danger,
    icon: String? = null,
    width: Dp = ConfirmPopoverDefaults.width,
    padding: PaddingValues = ConfirmPopoverDefaults.padding,
    spacing: Dp = ConfirmPopoverDefaults.spacing,
    size: ControlSize = ControlSize.Compact,
) = DKConfirmPopover(text, confirmLabel, onConfirm, onDismiss, modifier, title, dismissLabel, style.toKit(), icon, width, padding, spacing, size.toKit())

/**
 * Anchored variant of [ConfirmPopover], shown while [expanded]. [gap] is the extra
 * offset from the anchor at the given [placement].
 */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.AnchoredConfirm. " + "This will be removed in a later release.", ReplaceWith("AnchoredConfirm(expanded = expanded, onDismiss = onDismiss, text = text, confirmLabel = confirmLabel, onConfirm = onConfirm, modifier = modifier, title = title, dismissLabel = dismissLabel, style = style, icon = icon, placement = placement, gap = gap, width = width, popupSounds = popupSounds)", "org.melmevik.design.ui.components.AnchoredConfirm"))@ExperimentalOneConfigUiApi
@Composable
fun AnchoredConfirm(
    expanded: Boolean,
    onDismiss: () -> Unit,
    text: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    dismissLabel: String = DialogDefaults.cancelLabel,
    style: ControlStyle = ControlStyle.Danger,
    icon: String? = null,
    placement: Placement = Placement.BelowEnd,
    gap: Dp = ConfirmPopoverDefaults.gap,
    width: Dp = ConfirmPopoverDefaults.width,
    popupSounds: Boolean = LocalPopupSounds.current,
) = DKAnchoredConfirm(expanded, onDismiss, text, confirmLabel, onConfirm, modifier, title, dismissLabel, style.toKit(), icon, placement.toKit(), gap, width, popupSounds)

/**
 * Two-stage confirm button, forwarded to the design-ui implementation.
 *
 * @param text Idle label.
 * @param onConfirm Confirm action.
 * @param modifier Standard Compose modifier, applied to the button.
 * @param armedText Armed-state label; defaults to `ConfirmDefaults.armedText(text)`.
 * @param timeoutMillis Disarm window after the first tap.
 * @param style Button style (default [ControlStyle.Danger]).
 * @param size Button size (default [ControlSize.Regular]).
 * @param interactionSource Optional shared interaction source.
 */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.ArmedConfirmButton. " + "This will be removed in a later release.", ReplaceWith("ArmedConfirmButton(text = text, onConfirm = onConfirm, modifier = modifier, armedText = armedText, timeoutMillis = timeoutMillis, style = style, size = size, enabled = enabled, interactionSource = interactionSource)", "org.melmevik.design.ui.components.ArmedConfirmButton"))@ExperimentalOneConfigUiApi
@Composable
fun ArmedConfirmButton(
    text: String,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    armedText: String = ConfirmDefaults.armedText(text),
    timeoutMillis: Long = 3_000L,
    style: ControlStyle = ControlStyle.Danger,
    size: ControlSize = ControlSize.Regular,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
) = DKArmedConfirmButton(text, onConfirm, modifier, armedText, timeoutMillis, style.toKit(), size.toKit(), enabled, interactionSource)

/** Styled-text [ArmedConfirmButton]. See the `String` overload for parameter doc. */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.ArmedConfirmButton. " + "This will be removed in a later release.", ReplaceWith("ArmedConfirmButton(text = text, onConfirm = onConfirm, modifier = modifier, armedText = armedText, timeoutMillis = timeoutMillis, style = style, size = size, enabled = enabled, interactionSource = interactionSource)", "org.melmevik.design.ui.components.ArmedConfirmButton"))@ExperimentalOneConfigUiApi
@Composable
fun ArmedConfirmButton(
    text: AnnotatedString,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    armedText: AnnotatedString = AnnotatedString(ConfirmDefaults.armedText(text.text)),
    timeoutMillis: Long = 3_000L,
    style: ControlStyle = ControlStyle.Danger,
    size: ControlSize = ControlSize.Regular,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
) = DKArmedConfirmButton(text, onConfirm, modifier, armedText, timeoutMillis, style.toKit(), size.toKit(), enabled, interactionSource)

/** Icon-leading [ArmedConfirmButton]; [icon] is supplied separately from [text]. */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.ArmedConfirmButton. " + "This will be removed in a later release.", ReplaceWith("ArmedConfirmButton(text = text, icon = icon, onConfirm = onConfirm, modifier = modifier, armedText = armedText, timeoutMillis = timeoutMillis, style = style, size = size, enabled = enabled, interactionSource = interactionSource)", "org.melmevik.design.ui.components.ArmedConfirmButton"))@ExperimentalOneConfigUiApi
@Composable
fun ArmedConfirmButton(
    text: String,
    icon: String,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    armedText: String = ConfirmDefaults.armedText(text),
    timeoutMillis: Long = 3_000L,
    style: ControlStyle = ControlStyle.Danger,
    size: ControlSize = ControlSize.Regular,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
) = DKArmedConfirmButton(text, icon, onConfirm, modifier, armedText, timeoutMillis, style.toKit(), size.toKit(), enabled, interactionSource)

/** Styled-text [ArmedConfirmButton] with [icon]. */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.ArmedConfirmButton. " + "This will be removed in a later release.", ReplaceWith("ArmedConfirmButton(text = text, icon = icon, onConfirm = onConfirm, modifier = modifier, armedText = armedText, timeoutMillis = timeoutMillis, style = style, size = size, enabled = enabled, interactionSource = interactionSource)", "org.melmevik.design.ui.components.ArmedConfirmButton"))@ExperimentalOneConfigUiApi
@Composable
fun ArmedConfirmButton(
    text: AnnotatedString,
    icon: String,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    armedText: AnnotatedString = AnnotatedString(ConfirmDefaults.armedText(text.text)),
    timeoutMillis: Long = 3_000L,
    style: ControlStyle = ControlStyle.Danger,
    size: ControlSize = ControlSize.Regular,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
) = DKArmedConfirmButton(text, icon, onConfirm, modifier, armedText, timeoutMillis, style.toKit(), size.toKit(), enabled, interactionSource)
