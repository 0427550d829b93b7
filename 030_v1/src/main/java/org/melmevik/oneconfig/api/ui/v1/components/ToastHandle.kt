package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.notifications.v1.Notification
import org.melmevik.oneconfig.api.notifications.v1.Notifications
import org.melmevik.oneconfig.api.notifications.v1.NotificationsManager
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Handle to a toast posted through [Toasts] and returned by it, exposing the toast's lifecycle.
 *
 * Handles wrap the toast (or the fallback notification) itself rather than copies of its state,
 * so a handle reflects changes made elsewhere. Operations on a handle whose toast has already
 * left the screen have no visible effect.
 *
 * @see Toasts
 */
@ExperimentalOneConfigUiApi
public class ToastHandle internal constructor(
    private val toast: Toasts.Toast?,
    private val notification: Notification?
) {
    /**
     * Whether this toast is currently on screen. Becomes `false` once the toast has been
     * closed or removed from the queue, or once its fallback notification is no longer active.
     */
    public val isShowing: Boolean
        get() = if (toast != null) toast in Toasts.queue && toast.visibility.targetState
        else notification != null && notification in NotificationsManager.active

    /**
     * Fades this toast out, or dismisses its fallback notification. Safe to call more than once.
     */
    public fun dismiss() {
        // This only sets the toast's target to hidden, and the toast stays in the queue until it
        // is removed. isShowing still turns false at once because it checks targetState.
        toast?.let { mutateFeedbackState { it.close() } }
        // Each repeat call passes the same notification to Notifications.dismiss again. A handle
        // holding neither a toast nor a notification does nothing.
        notification?.let { Notifications.dismiss(it) }
    }
}
