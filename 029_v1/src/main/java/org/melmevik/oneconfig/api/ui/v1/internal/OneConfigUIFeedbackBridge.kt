package org.melmevik.oneconfig.api.ui.v1.internal

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.InternalOneConfigUiApi

/**
 * Access to the notification-centre renderer.
 */
@ExperimentalOneConfigUiApi
@InternalOneConfigUiApi
interface OneConfigUIFeedbackBridge {
    /** Renders the notification centre panel with [modifier]. */
    @Composable
    fun NotificationsCenter(modifier: Modifier)
}
