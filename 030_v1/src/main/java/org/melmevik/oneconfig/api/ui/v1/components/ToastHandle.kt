package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Handle to a toast posted through [Toasts] and returned by it, exposing the toast's lifecycle.
 *
 * Handles wrap the design-ui handle itself rather than copies of its state, so a handle reflects
 * changes made elsewhere. Operations on a handle whose toast has already left the screen have no
 * visible effect.
 *
 * @see Toasts
 */
@ExperimentalOneConfigUiApi
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.ToastHandle. This will be removed in a later release.")
public class ToastHandle internal constructor(
    internal val kit: org.melmevik.design.ui.components.ToastHandle,
) {
    /**
     * Whether this toast is currently on screen. Becomes `false` once the toast has been
     * closed or removed from the queue, or once its fallback notification is no longer active.
     */
    public val isShowing: Boolean
        get() = kit.isShowing

    /**
     * Fades this toast out, or dismisses its fallback notification. Safe to call more than once.
     */
    public fun dismiss() {
        kit.dismiss()
    }
}
