/*
 * Lazily resolves the first registered accent provider through the interface's class loader.
 */
package org.melmevik.oneconfig.api.notifications.v1.internal

import java.util.ServiceLoader

object NotificationAccents {
    val provider: NotificationAccentProvider by lazy {
        // With no provider registered, access throws, and the next access tries the lookup again.
        ServiceLoader.load(NotificationAccentProvider::class.java, NotificationAccentProvider::class.java.classLoader)
            .firstOrNull()
            ?: error("No NotificationAccentProvider is available")
    }
}
