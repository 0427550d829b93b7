package org.melmevik.oneconfig.api.notifications.v1

import org.jetbrains.annotations.ApiStatus

/**
 * Immutable snapshot of a notification's display and interaction state.
 */
@ApiStatus.Internal
data class NotificationState(
    val title: String,
    val message: String,
    val type: NotificationType,
    val read: Boolean = false,
    val hovered: Boolean = false,
    val dismissRequested: Boolean = false,
    val revision: Int = 0,
    val progressValue: Float? = null,
    val progressEnded: Boolean = false,
)
