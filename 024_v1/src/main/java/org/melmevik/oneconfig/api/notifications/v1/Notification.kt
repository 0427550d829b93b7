package org.melmevik.oneconfig.api.notifications.v1

import org.melmevik.compose.render.PolyBitmap
import java.util.concurrent.Callable

/**
 * Constructs a [Notification] from the legacy creation parameters. A positive [duration] is used as the display
 * duration, otherwise a default of 4000 applies. The raw [duration] is also kept as the notification's legacy
 * duration.
 */
@Suppress("DEPRECATION")
fun legacyNotification(
    title: String,
    message: String,
    type: NotificationType,
    icon: PolyBitmap?,
    duration: Float,
    progress: Callable<Float>?,
    actions: List<NotificationAction>,
    onClick: Runnable?
) =
    Notification(
        title,
        message,
        type,
        icon,
        null,
        if (duration > 0) duration.toLong() else 4000L,
        duration <= 0 && progress == null,
        progress,
        actions,
        onClick,
    ).also { it.legacyDuration = duration }
