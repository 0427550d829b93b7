package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld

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
