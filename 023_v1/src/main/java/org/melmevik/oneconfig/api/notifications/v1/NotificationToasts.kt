/*
 * Stacks each active notification as a toast in a column aligned bottom-right, spaced 12 apart
 * inside a 16 margin.
 */
package org.melmevik.oneconfig.api.notifications.v1

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import org.melmevik.compose.composables.NodeColumn
import org.melmevik.compose.composables.PolyModifier
import org.melmevik.compose.composables.align
import org.melmevik.compose.composables.margin
import org.melmevik.compose.layout.PolyAlign

@Composable
fun NotificationToasts() {
    NodeColumn(spacing = 12f, modifier = PolyModifier.align(PolyAlign.BottomRight).margin(16f)) {
        // Keying by id keeps each toast's composition state with its own notification as others
        // are added or removed.
        NotificationsManager.active.forEach { key(it.id) { Toast(it) } }
    }
}
