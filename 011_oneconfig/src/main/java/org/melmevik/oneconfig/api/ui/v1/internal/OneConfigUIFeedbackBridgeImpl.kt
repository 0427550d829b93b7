package org.melmevik.oneconfig.api.ui.v1.internal

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.melmevik.oneconfig.internal.ui.components.NotificationsCenter

/** The notification centre of the API's [org.melmevik.oneconfig.api.ui.v1.components.NotificationsCenterPanel]: the shell's own panel. */
internal class OneConfigUIFeedbackBridgeImpl : OneConfigUIFeedbackBridge {
    @Composable
    override fun NotificationsCenter(modifier: Modifier) {
        Box(modifier) { NotificationsCenter() }
    }
}
