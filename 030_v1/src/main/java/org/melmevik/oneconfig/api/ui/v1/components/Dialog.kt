/*
 * Exposes the older dialog API under this package as thin forwarding wrappers around the design-ui
 * components in org.melmevik.design.ui.components. Each current overload passes its arguments
 * straight through, converting only DialogButtonLayout and ControlStyle with toKit() because those
 * types belong to this module. The HIDDEN and ERROR overloads further down keep older signatures
 * in the compiled output and route into the current overloads here, which then reach design-ui. No
 * state is held here, so every behaviour, including visibility and dismissal, comes from the
 * design-ui side.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.isSpecified
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit

/**
 * The getter reads the design-ui property on every access and stores nothing, so code that
 * provides or reads this name works with whatever local that property returns.
 */
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.LocalAnnounceTitles. This will be removed in a later release.",
    ReplaceWith("LocalAnnounceTitles", "org.melmevik.design.ui.components.LocalAnnounceTitles"),
)
@ExperimentalOneConfigUiApi
val LocalAnnounceTitles: ProvidableCompositionLocal<Boolean>
    get() = org.melmevik.design.ui.components.LocalAnnounceTitles

@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.ModalDialog. This will be removed in a later release.",
    ReplaceWith(
        "ModalDialog(onDismiss = onDismiss, modifier = modifier, width = width, title = title, buttons = buttons, dismissOnScrim = dismissOnScrim, dismissOnEscape = dismissOnEscape, padding = padding, spacing = spacing, scrimColor = scrimColor, buttonLayout = buttonLayout, scrollBody = scrollBody, content = content)",
        "org.melmevik.design.ui.components.ModalDialog",
    ),
)
@ExperimentalOneConfigUiApi
@Composable
fun ModalDialog(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    width: Dp = DialogDefaults.width,
    title: (@Composable () -> Unit)? = null,
    buttons: (@Composable RowScope.() -> Unit)? = null,
    dismissOnScrim: Boolean = true,
    dismissOnEscape: Boolean = true,
    padding: PaddingValues = DialogDefaults.padding,
    spacing: Dp = DialogDefaults.spacing,
    scrimColor: Color = Color.Unspecified,
    buttonLayout: DialogButtonLayout = DialogButtonLayout.End,
    scrollBody: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Arguments are positional, so their order must match the design-ui signature; the compiler
    // would not catch two neighbouring parameters of the same type being swapped, such as
    // dismissOnScrim and dismissOnEscape or padding and spacing.
    org.melmevik.design.ui.components.ModalDialog(
        onDismiss,
        modifier,
        width,
        title,
        buttons,
        dismissOnScrim,
        dismissOnEscape,
        padding,
        spacing,
        scrimColor,
        buttonLayout.toKit(),
        scrollBody,
        content,
    )
}

@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.ModalDialog. This will be removed in a later release.",
    ReplaceWith(
        "ModalDialog(visible = visible, onDismiss = onDismiss, modifier = modifier, width = width, title = title, buttons = buttons, dismissOnScrim = dismissOnScrim, dismissOnEscape = dismissOnEscape, padding = padding, spacing = spacing, scrimColor = scrimColor, buttonLayout = buttonLayout, scrollBody = scrollBody, content = content)",
        "org.melmevik.design.ui.components.ModalDialog",
    ),
)
@ExperimentalOneConfigUiApi
@Composable
fun ModalDialog(
    visible: Boolean,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    width: Dp = DialogDefaults.width,
    title: (@Composable () -> Unit)? = null,
    buttons: (@Composable RowScope.() -> Unit)? = null,
    dismissOnScrim: Boolean = true,
    dismissOnEscape: Boolean = true,
    padding: PaddingValues = DialogDefaults.padding,
    spacing: Dp = DialogDefaults.spacing,
    scrimColor: Color = Color.Unspecified,
    buttonLayout: DialogButtonLayout = DialogButtonLayout.End,
    scrollBody: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Same pass-through as the overload above, with visible placed first to match the design-ui
    // overload that takes a visibility flag.
    org.melmevik.design.ui.components.ModalDialog(
        visible,
        onDismiss,
        modifier,
        width,
        title,
        buttons,
        dismissOnScrim,
        dismissOnEscape,
        padding,
        spacing,
        scrimColor,
        buttonLayout.toKit(),
        scrollBody,
        content,
    )
}

@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.ModalPanel. This will be removed in a later release.",
    ReplaceWith(
        "ModalPanel(modifier = modifier, width = width, height = height, padding = padding, spacing = spacing, content = content)",
        "org.melmevik.design.ui.components.ModalPanel",
    ),
)
@ExperimentalOneConfigUiApi
@Composable
fun ModalPanel(
    modifier: Modifier = Modifier,
    width: Dp = DialogDefaults.width,
    height: Dp = Dp.Unspecified,
    padding: PaddingValues = DialogDefaults.padding,
    spacing: Dp = DialogDefaults.spacing,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Height defaults to Dp.Unspecified here and is forwarded as given, so any sizing decision for
    // an unspecified height is left to design-ui.
    org.melmevik.design.ui.components.ModalPanel(modifier, width, height, padding, spacing, content)
}

@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.DialogTitle. This will be removed in a later release.",
    ReplaceWith("DialogTitle(text = text, modifier = modifier)", "org.melmevik.design.ui.components.DialogTitle"),
)
@ExperimentalOneConfigUiApi
@Composable
fun DialogTitle(
    text: String,
    modifier: Modifier = Modifier,
) {
    org.melmevik.design.ui.components.DialogTitle(text, modifier)
}

@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.DialogButtons. This will be removed in a later release.",
    ReplaceWith("DialogButtons(modifier = modifier, content = content)", "org.melmevik.design.ui.components.DialogButtons"),
)
@ExperimentalOneConfigUiApi
@Composable
fun DialogButtons(
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    org.melmevik.design.ui.components.DialogButtons(modifier, content)
}

@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.DialogButtons. This will be removed in a later release.",
    ReplaceWith("DialogButtons(modifier = modifier, layout = layout, content = content)", "org.melmevik.design.ui.components.DialogButtons"),
)
/**
 * Unlike the overload above, modifier has no default here, so callers must pass it along with a
 * layout; a call with only content resolves to the two-parameter overload instead.
 */
@ExperimentalOneConfigUiApi
@Composable
fun DialogButtons(
    modifier: Modifier,
    layout: DialogButtonLayout,
    content: @Composable RowScope.() -> Unit,
) {
    // Only the layout needs converting; modifier and content are the same Compose types on both
    // sides.
    org.melmevik.design.ui.components.DialogButtons(modifier, layout.toKit(), content)
}

@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.ConfirmDialog. This will be removed in a later release.",
    ReplaceWith(
        "ConfirmDialog(title = title, text = text, confirmLabel = confirmLabel, onConfirm = onConfirm, onDismiss = onDismiss, modifier = modifier, dismissLabel = dismissLabel, style = style, danger = danger, icon = icon, confirmEnabled = confirmEnabled)",
        "org.melmevik.design.ui.components.ConfirmDialog",
    ),
)
@ExperimentalOneConfigUiApi
@Composable
fun ConfirmDialog(
    title: String,
    text: String,
    confirmLabel: String?,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    dismissLabel: String = DialogDefaults.cancelLabel,
    style: ControlStyle = ControlStyle.Primary,
    danger: Boolean = false,
    icon: String? = null,
    confirmEnabled: Boolean = true,
) {
    // The ControlStyle from this package is converted with toKit(); confirmLabel stays nullable
    // and is forwarded unchanged, so how a null label is shown is decided by design-ui.
    org.melmevik.design.ui.components.ConfirmDialog(
        title,
        text,
        confirmLabel,
        onConfirm,
        onDismiss,
        modifier,
        dismissLabel,
        style.toKit(),
        danger,
        icon,
        confirmEnabled
    )
}

@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.ConfirmDialog. This will be removed in a later release.",
    ReplaceWith(
        "ConfirmDialog(visible = visible, title = title, text = text, confirmLabel = confirmLabel, onConfirm = onConfirm, onDismiss = onDismiss, modifier = modifier, dismissLabel = dismissLabel, style = style, danger = danger, icon = icon, confirmEnabled = confirmEnabled)",
        "org.melmevik.design.ui.components.ConfirmDialog",
    ),
)
@ExperimentalOneConfigUiApi
@Composable
fun ConfirmDialog(
    visible: Boolean,
    title: String,
    text: String,
    confirmLabel: String?,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    dismissLabel: String = DialogDefaults.cancelLabel,
    style: ControlStyle = ControlStyle.Primary,
    danger: Boolean = false,
    icon: String? = null,
    confirmEnabled: Boolean = true,
) {
    // Mirrors the overload above, with visible forwarded first.
    org.melmevik.design.ui.components.ConfirmDialog(
        visible,
        title,
        text,
        confirmLabel,
        onConfirm,
        onDismiss,
        modifier,
        dismissLabel,
        style.toKit(),
        danger,
        icon,
        confirmEnabled
    )
}

/**
 * HIDDEN removes this signature from source resolution while leaving it in the binary for callers
 * compiled against it. The named arguments with an explicit modifier select the full overload
 * above; every other parameter falls back to that overload's defaults.
 */
@Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
fun ModalDialog(
    onDismiss: () -> Unit,
    width: Dp,
    dismissOnScrim: Boolean,
    content: @Composable ColumnScope.() -> Unit,
) {
    ModalDialog(onDismiss = onDismiss, modifier = Modifier, width = width, dismissOnScrim = dismissOnScrim, content = content)
}

/**
 * Kept for binary compatibility.
 */
@Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
fun ModalPanel(
    width: Dp,
    modifier: Modifier,
    content: @Composable ColumnScope.() -> Unit,
) = ModalPanel(modifier = modifier, width = width, content = content)

/**
 * The parameters here run width, height, padding, spacing, modifier, but the forwarding call is
 * positional in the main overload's order, with modifier first. Reordering either list without the
 * other would pass values to the wrong parameters.
 */
@Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
fun ModalPanel(
    width: Dp,
    height: Dp,
    padding: PaddingValues,
    spacing: Dp,
    modifier: Modifier,
    content: @Composable ColumnScope.() -> Unit,
) = ModalPanel(modifier, width, height, padding, spacing, content)

/**
 * This older signature has no style parameter, so it fixes ControlStyle.Primary. It forwards
 * through named arguments to the main overload, which uses a different parameter order.
 */
@Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
fun ConfirmDialog(
    title: String,
    text: String,
    confirmLabel: String?,
    dismissLabel: String,
    icon: String?,
    danger: Boolean,
    confirmEnabled: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) =
    ConfirmDialog(title, text, confirmLabel, onConfirm = onConfirm, onDismiss = onDismiss, modifier = Modifier,
        dismissLabel = dismissLabel, style = ControlStyle.Primary, danger = danger, icon = icon, confirmEnabled = confirmEnabled)

/**
 * This older signature took a height, which the main overload lacks, so a specified height becomes
 * a Modifier.height. For example, 400.dp yields Modifier.height(400.dp), while Dp.Unspecified
 * leaves a plain Modifier. scrollBody is set to false instead of the main overload's default of
 * true. Every other parameter, including dismissOnEscape and title, takes the main overload's
 * defaults.
 */
@Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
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
) = ModalDialog(
    onDismiss = onDismiss,
    modifier = if (height.isSpecified) Modifier.height(height) else Modifier,
    width = width,
    dismissOnScrim = dismissOnScrim,
    padding = padding,
    spacing = spacing,
    scrollBody = false,
    content = content,
)

/**
 * ERROR level keeps this signature in the binary but makes any source call to it fail to compile.
 * It forwards onDismiss positionally and content by name; passing modifier explicitly steers the
 * call to the full overload.
 */
@Deprecated(
    "This method is kept for binary compatibility purposes, please use the main overload. This overload corresponds to the initial version.",
    level = DeprecationLevel.ERROR,
)
@ExperimentalOneConfigUiApi
@Composable
fun ModalDialog(
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) = ModalDialog(onDismiss, modifier = Modifier, content = content)

/**
 * Same ERROR-level pattern: the call supplies modifier explicitly so that it resolves to the
 * two-parameter DialogTitle.
 */
@Deprecated(
    "This method is kept for binary compatibility purposes, please use the main overload. This overload corresponds to the initial version.",
    level = DeprecationLevel.ERROR,
)
@ExperimentalOneConfigUiApi
@Composable
fun DialogTitle(
    text: String,
) = DialogTitle(text = text, modifier = Modifier)

/**
 * Passing modifier by name selects the two-parameter DialogButtons, which uses the default button
 * layout of the design-ui side.
 */
@Deprecated(
    "This method is kept for binary compatibility purposes, please use the main overload. This overload corresponds to the initial version.",
    level = DeprecationLevel.ERROR,
)
@ExperimentalOneConfigUiApi
@Composable
fun DialogButtons(
    content: @Composable RowScope.() -> Unit,
) = DialogButtons(modifier = Modifier, content = content)

/**
 * The first five arguments are positional in the main overload's order; naming modifier selects
 * that overload, and its defaults supply dismissLabel, style, danger, icon and confirmEnabled.
 */
@Deprecated(
    "This method is kept for binary compatibility purposes, please use the main overload. This overload corresponds to the initial version.",
    level = DeprecationLevel.ERROR,
)
@ExperimentalOneConfigUiApi
@Composable
fun ConfirmDialog(
    title: String,
    text: String,
    confirmLabel: String?,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) = ConfirmDialog(title, text, confirmLabel, onConfirm, onDismiss, modifier = Modifier)
