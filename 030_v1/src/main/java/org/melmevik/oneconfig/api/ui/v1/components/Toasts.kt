/*
 * Forwards toast calls to the design-ui Toasts object. The notification type and the style are
 * turned into that library's types on the way in, and the handle it returns is turned back into
 * this package's ToastHandle.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.design.ui.components.Toasts as DesignToasts
import org.melmevik.oneconfig.api.notifications.v1.NotificationType
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.Toasts. This will be removed in a later release.",
    replaceWith = ReplaceWith("Toasts", "org.melmevik.design.ui.components.Toasts"),
)
@ExperimentalOneConfigUiApi
object Toasts {

    /**
     * This overload takes no style and passes null, which the safe call below forwards as null.
     */
    @JvmStatic
    fun show(
        text: String,
        type: NotificationType = NotificationType.INFO,
        durationMillis: Long = 4_000,
    ): ToastHandle = show(text, type, durationMillis, null)

    /**
     * style has no default, so callers who skip type or duration must pass it by name.
     */
    @JvmStatic
    fun show(
        text: String,
        type: NotificationType = NotificationType.INFO,
        durationMillis: Long = 4_000,
        style: ToastStyle?,
    ): ToastHandle = DesignToasts.show(text, type.toKit(), durationMillis, style?.toKit()).toOld()

    /**
     * No conversion is needed here.
     */
    @JvmStatic
    fun dismissAll() = DesignToasts.dismissAll()
}
