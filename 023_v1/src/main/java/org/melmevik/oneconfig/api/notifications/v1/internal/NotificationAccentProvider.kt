package org.melmevik.oneconfig.api.notifications.v1.internal

import org.melmevik.compose.render.PolyColor
import org.melmevik.oneconfig.api.notifications.v1.NotificationType

/**
 * Source of the accent colour for each [NotificationType], discovered via
 * `ServiceLoader` at runtime. [NotificationThemeAccents] is one implementation.
 */
interface NotificationAccentProvider {
    /**
     * Implementations are found by ServiceLoader, so each needs a public no-argument constructor.
     */
    fun accentFor(type: NotificationType): PolyColor
}
