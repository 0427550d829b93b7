package org.melmevik.oneconfig.api.notifications.v1

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import org.melmevik.compose.composables.NodeColumn
import org.melmevik.compose.composables.PolyModifier
import org.melmevik.compose.composables.align
import org.melmevik.compose.composables.margin
import org.melmevik.compose.layout.PolyAlign

/**
 * Draws one toast for each notification in NotificationsManager.active, in the order the list
 * holds them.
 */
@Composable
fun notificationToasts() {
    // The column sits in the bottom-right corner, inset by a 16f margin.
    NodeColumn(
        12f,
        PolyModifier.align(PolyAlign.BottomRight).margin(16f)
    ) {
        // keyed by id so each toast keeps its state when the active list changes
        NotificationsManager.active.forEach { notification ->
            key(notification.id) { Toast(notification) }
        }
    }
}
