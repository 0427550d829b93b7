/*
 * Runs a profile dialog after awaitOverlayDrawn returns and calls prompt on the IO dispatcher. A
 * non-null choice goes to runProfileAction with refresh set. If prompt throws or returns null,
 * busy is cleared on the UI thread instead.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import org.melmevik.oneconfig.api.notifications.v1.Notifications
import org.melmevik.oneconfig.api.platform.v1.Platform

internal suspend fun <T : Any> runProfileDialogBody(
    prompt: () -> T?,
    busy: MutableState<Boolean>,
    action: (T) -> Unit,
    scope: CoroutineScope,
    profiles: MutableState<List<UiProfile>>,
) {
    // NonCancellable lets the block finish and reset busy even if the calling coroutine is
    // cancelled during the prompt.
    withContext(NonCancellable) {
        awaitOverlayDrawn()
        val choice = try {
            withContext(Dispatchers.IO) {
                prompt()
            }
        } catch (t: Throwable) {
            Platform.screen().runOnUiThread {
                busy.value = false
                Notifications.error("Profile action failed", t.messageOrType())
            }
            return@withContext
        }
        // A null choice means the dialog produced nothing, so no action runs.
        if (choice == null) {
            Platform.screen().runOnUiThread { busy.value = false }
            return@withContext
        }
        runProfileAction(scope, busy, profiles, refresh = true) {
            action(choice)
        }
    }
}
