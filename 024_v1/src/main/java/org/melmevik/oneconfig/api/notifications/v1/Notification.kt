package org.melmevik.oneconfig.api.notifications.v1

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.melmevik.compose.render.PolyBitmap
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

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
        if (duration > 0) duration.toLong() else Notifications.DEFAULT_DURATION,
        duration <= 0 && progress == null,
        progress,
        actions,
        onClick,
    ).also { it.legacyDuration = duration }

/**
 * A notification: shown as a toast over the game (see [NotificationsRenderer]) until its time is up or it is
 * dismissed, and kept in the history of the notification centre. Post one through [Notifications].
 *
 * Its title, message, type, progress and read state live in [state], a Compose state, so the toast and the
 * notification centre redraw when they change.
 */
class Notification @Deprecated("Post notifications through Notifications") constructor(
    title: String,
    message: String,
    type: NotificationType,
    /** An image drawn in place of the type's icon, or null. */
    val icon: PolyBitmap?,
    /** The name of the icon drawn in place of the type's icon, or null. */
    val iconName: String?,
    /** How long the toast stays, in milliseconds, counted while it is not hovered and its progress is done. */
    val durationMs: Long,
    /** Whether the toast stays until it is dismissed, whatever [durationMs]. */
    val persistent: Boolean,
    /** The live progress (`0.0..1.0`) of a progress notification, polled while it is shown, or null. */
    val progress: Callable<Float>?,
    /** The buttons shown on the toast and in the notification centre. */
    val actions: List<NotificationAction>,
    /** Run when the toast itself (not one of its [actions]) is clicked. */
    val onClick: Runnable?,
) : NotificationHandle {
    val id: Long = NEXT_ID.incrementAndGet()

    /** When the notification was made, in epoch milliseconds. */
    val createdAt: Long = System.currentTimeMillis()

    /** The duration the notification was made with through [legacyNotification]. */
    var legacyDuration: Float = durationMs.toFloat()

    /** Run once, when the notification leaves the active toasts (see [fireDismissed]). */
    var onDismiss: Runnable?
        get() = dismissCallback.get()
        set(value) = dismissCallback.set(value)
    private val dismissCallback = AtomicReference<Runnable?>()

    private var current by mutableStateOf(NotificationState(title, message, type))

    /** The notification's display and interaction state now. */
    val state: NotificationState get() = current

    /** Whether the user has seen this notification in the notification centre. */
    var read: Boolean
        get() = current.read
        set(value) = change { it.copy(read = value) }

    /** Set when the notification was removed; its toast then leaves at the next frame. */
    var dismissRequested: Boolean
        get() = current.dismissRequested
        set(value) = change { it.copy(dismissRequested = value) }

    /** Whether the pointer is over the toast, which holds its time. */
    internal var hovered: Boolean
        get() = current.hovered
        set(value) = change { it.copy(hovered = value) }

    /** The milliseconds of display counted so far towards [durationMs]. */
    private var shownMs = 0L

    private fun change(edit: (NotificationState) -> NotificationState) {
        synchronized(this) { current = edit(current) }
    }

    /** The dismiss callback, the first time this is called; null afterwards. */
    fun fireDismissed(): Runnable? = dismissCallback.getAndSet(null)

    /**
     * The progress (`0.0..1.0`) shown for [state]: the value last given to [update], else the live [progress];
     * null when there is none or the progress has ended. A live source that throws ends the progress.
     */
    fun progressOrNull(state: NotificationState): Float? {
        if (state.progressEnded) return null
        state.progressValue?.let { return it.coerceIn(0f, 1f) }
        val source = progress ?: return null
        return try {
            source.call()?.coerceIn(0f, 1f)
        } catch (e: Exception) {
            change { it.copy(progressEnded = true) }
            null
        }
    }

    /**
     * Counts [deltaMs] of display towards [durationMs]; returns true once the time is up. Time does not count
     * for a [persistent] notification, while the toast is hovered, or while its progress runs.
     */
    internal fun countDown(deltaMs: Long): Boolean {
        val now = current
        if (persistent || now.hovered) return false
        val shown = progressOrNull(now)
        if (shown != null && shown < 1f) return false
        shownMs += deltaMs
        return shownMs >= durationMs
    }

    override fun update(title: String?, message: String?, type: NotificationType?, progress: Float?) = change {
        it.copy(
            title = title ?: it.title,
            message = message ?: it.message,
            type = type ?: it.type,
            progressValue = progress ?: it.progressValue,
            revision = it.revision + 1,
        )
    }

    override fun dismiss() = NotificationsManager.dismiss(this)

    private companion object {
        val NEXT_ID = AtomicLong()
    }
}
