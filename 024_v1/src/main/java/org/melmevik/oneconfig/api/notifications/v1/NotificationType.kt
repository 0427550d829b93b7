package org.melmevik.oneconfig.api.notifications.v1

import org.jetbrains.annotations.ApiStatus
import org.melmevik.compose.render.PolyColor

/**
 * The level of a notification. This type drives the toast's accent (see [getAccent]) and the icon (see [iconName]).
 */
enum class NotificationType(
    /** The name of the status Feather glyph used for toasts of this type. */
    val iconName: String
) {
    /** Neutral information. */
    INFO("info"),

    /** A positive result; success glyph. */
    SUCCESS("check-circle"),

    /** A blocking problem; error glyph. */
    ERROR("alert-circle"),

    /** An in-progress state. */
    PROGRESS("refresh"),

    /** A warning notification. */
    @ApiStatus.Experimental
    WARNING("alert-circle");

    /**
     * The accent color used for this type, as provided by [NotificationTheme].
     */
    fun getAccent(): PolyColor = NotificationTheme.accentFor(this)
}
