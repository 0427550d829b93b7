package org.melmevik.oneconfig.api.notifications.v1

import org.jetbrains.annotations.ApiStatus

/**
 * A handle to a *progress* notification, letting the posting code drive it over the course of an operation.
 */
@ApiStatus.Experimental
interface NotificationHandle {
    /**
     * Updates any combination of the toast's content and progress. `null` fields are left unchanged.
     *
     * @param title new title, or `null` to keep
     * @param message new body, or `null` to keep
     * @param type new type, or `null` to keep
     * @param progress `0.0..1.0` determinate progress, or `null` to leave unchanged
     */
    fun update(title: String? = null, message: String? = null, type: NotificationType? = null, progress: Float? = null)

    /** Dismisses this progress notification. */
    fun dismiss()
}
