package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/**
 * Requests focus for the tour in controller mode while the tour blocks the editor and does not yet
 * have focus, waiting a frame first. A failing focus request is ignored.
 */
private class RequestTourFocus(
    private val tourBlocksEditor: Boolean,
    private val controllerMode: Boolean,
    private val tourHasFocus: MutableState<Boolean>,
    private val tourFocusRequester: FocusRequester,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (tourBlocksEditor && controllerMode && !tourHasFocus.value) {
            // Waits one frame so the requester can be attached before focus is requested.
            withFrameNanos {}
            // requestFocus throws when the requester has no attached focus target; runCatching
            // keeps that out of this coroutine.
            runCatching {
                tourFocusRequester.requestFocus()
            }
        }
    }
}
