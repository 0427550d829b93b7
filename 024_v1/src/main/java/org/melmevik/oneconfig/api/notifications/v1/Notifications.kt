package org.melmevik.oneconfig.api.notifications.v1

/**
 * Posts notifications: each one shows as a toast over the game and stays in the notification centre's history
 * (see [NotificationsManager]).
 */
@Suppress("DEPRECATION")
object Notifications {
    /** How long a toast stays when no duration is given, in milliseconds. */
    const val DEFAULT_DURATION: Long = 4_000L

    @JvmStatic
    fun info(title: String, message: String): Notification = send(title, message, NotificationType.INFO)

    @JvmStatic
    fun success(title: String, message: String): Notification = send(title, message, NotificationType.SUCCESS)

    @JvmStatic
    fun warning(title: String, message: String): Notification = send(title, message, NotificationType.WARNING)

    @JvmStatic
    fun error(title: String, message: String): Notification = send(title, message, NotificationType.ERROR)

    /**
     * Posts a notification of [type] whose toast stays [duration] milliseconds, or until it is dismissed when
     * [persistent].
     */
    @JvmStatic
    @JvmOverloads
    fun send(
        title: String,
        description: String,
        type: NotificationType = NotificationType.INFO,
        duration: Long = DEFAULT_DURATION,
        persistent: Boolean = false,
    ): Notification = Notification(title, description, type, null, null, duration, persistent, null, emptyList(), null)
        .also(NotificationsManager::push)

    /** Starts a notification with more than a title and a message; [Builder.send] posts it. */
    @JvmStatic
    fun builder(title: String, message: String): Builder = Builder(title, message)

    /** Takes the notification's toast off the screen; it stays in the history. */
    @JvmStatic
    fun dismiss(notification: Notification) = NotificationsManager.dismiss(notification)

    class Builder internal constructor(private val title: String, private val message: String) {
        private var type = NotificationType.INFO
        private var persistent = false
        private val actions = ArrayList<NotificationAction>()

        fun type(type: NotificationType): Builder = apply { this.type = type }

        /** Keeps the toast until it is dismissed. */
        fun persistent(): Builder = apply { persistent = true }

        fun action(action: NotificationAction): Builder = apply { actions += action }

        fun send(): Notification =
            Notification(title, message, type, null, null, DEFAULT_DURATION, persistent, null, actions.toList(), null)
                .also(NotificationsManager::push)
    }
}
