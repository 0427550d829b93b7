package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * NonCancellable, so cancelling the calling scope cannot interrupt the dialog midway.
 */
private suspend fun runProfileDialogNonCancellable(
    prompt: () -> Any?,
    busy: MutableState<Boolean>,
    action: (Any?) -> Unit,
    scope: CoroutineScope,
    busyInstant: MutableState<Boolean>,
    profiles: MutableState<List<UiProfile>>,
) = withContext(NonCancellable) {
    profileDialogBody(prompt, busy, action, scope, busyInstant, profiles)
}
