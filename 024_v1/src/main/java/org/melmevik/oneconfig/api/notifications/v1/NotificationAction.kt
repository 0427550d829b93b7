package org.melmevik.oneconfig.api.notifications.v1

import org.jetbrains.annotations.ApiStatus

/**
 * A button shown on a [Notification] toast that runs a callback.
 */
class NotificationAction @JvmOverloads constructor(
    /** The button text. */
    val label: String,
    /** Whether to style this as the primary (call-to-action) button. */
    val primary: Boolean = false,
    /**
     * Whether clicking this action also dismisses the notification. Defaults to `true`. Set `false` to keep a
     * "soft" control notification open — for example a mute toggle that flips its own label on click.
     */
    @get:ApiStatus.Experimental
    val dismissOnClick: Boolean = true,
    /**
     * Whether this action is currently enabled for input. Defaults to `true`. Set `false` to temporarily disable
     * this button without removing it from the notification.
     */
    @get:ApiStatus.Experimental
    val enabled: Boolean = true,
    /** The callback invoked when the button is clicked. */
    val onClick: Runnable = Runnable {}
) {
    // Lets callers pass onClick right after primary. It always passes true for dismissOnClick and
    // enabled, the same as the primary constructor's defaults, so these calls get a dismissing,
    // enabled button.
    constructor(label: String, primary: Boolean = false, onClick: Runnable = Runnable {}) : this(label, primary, true, true, onClick)
}
