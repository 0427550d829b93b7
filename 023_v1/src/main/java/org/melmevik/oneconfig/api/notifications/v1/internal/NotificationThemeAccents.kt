/*
 * Supplies accent colours by passing each type straight to the theme object; its implicit public
 * no-argument constructor lets a service loader create it.
 */
package org.melmevik.oneconfig.api.notifications.v1.internal

import org.melmevik.compose.render.PolyColor
import org.melmevik.oneconfig.api.notifications.v1.NotificationTheme
import org.melmevik.oneconfig.api.notifications.v1.NotificationType

/**
 * [NotificationAccentProvider] backed by [NotificationTheme].
 */
public class NotificationThemeAccents : NotificationAccentProvider {
    override fun accentFor(type: NotificationType): PolyColor = NotificationTheme.accentFor(type)
}
