package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.feedbackBridge

/**
 * Notifications center panel, rendered by the feedback bridge. Renders nothing when no bridge is available.
 */
@ExperimentalOneConfigUiApi
@Composable
fun NotificationsCenterPanel(modifier: Modifier = Modifier) {
    // When feedbackBridge() returns null the safe call skips the render, so this composable emits
    // nothing.
    feedbackBridge()?.NotificationsCenter(modifier)
}
