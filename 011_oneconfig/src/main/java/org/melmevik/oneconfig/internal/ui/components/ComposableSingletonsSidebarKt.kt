package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import org.melmevik.design.ui.internal.components.shellTransition
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.api.notifications.v1.NotificationsManager
import org.melmevik.oneconfig.api.ui.v1.components.NotificationsCenterPanel

/**
 * Shared composable lambdas used by the sidebar.
 */
internal object ComposableSingletonsSidebarKt {
    /** Sidebar entry that opens the HUD editor. */
    val editHudEntry: @Composable () -> Unit = {
        NavigationEntry(
            "hud",
            translated("oneconfig.sidebar.edit_hud", "Edit HUD"),
            onClick = remember { { HudManager.openEditor() } },
        )
    }

    /** Sidebar search field. */
    val searchEntry: @Composable () -> Unit = {
        SearchEntry()
    }

    /** Notification center panel; all notifications are marked read when it leaves the composition. */
    val notificationsPanel: @Composable (() -> Unit) -> Unit = {
        DisposableEffect(Unit) {
            // Keyed on Unit, so this runs once per appearance and not on recomposition. Marking on
            // dispose, not on open, also counts notifications that arrive while the panel is
            // showing as read.
            onDispose { NotificationsManager.markAllRead() }
        }
        NotificationsCenterPanel(Modifier.shellTransition())
    }
}
