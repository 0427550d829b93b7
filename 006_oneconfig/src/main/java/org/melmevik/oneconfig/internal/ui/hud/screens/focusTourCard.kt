package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

/**
 * In controller mode, waits one frame and then requests focus for the tour while it blocks the
 * editor and does not already hold focus.
 */
internal suspend fun focusTourCard(
    tourBlocksEditor: Boolean,
    controllerMode: Boolean,
    tourHasFocus: MutableState<Boolean>,
    tourFocusRequester: FocusRequester,
) {
    if (!tourBlocksEditor || !controllerMode || tourHasFocus.value) return
    // Waits one frame so the card can be laid out before focus is requested.
    withFrameNanos {}
    // Any failure from the focus request is swallowed here.
    runCatching { tourFocusRequester.requestFocus() }
}
