/*
 * Wraps the profile action pipeline in NonCancellable, so cancelling the calling coroutine cannot
 * abort the action halfway.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/** Runs the whole action without being cancelled along with the caller. */
internal suspend fun runProfileActionInBackground(
    action: () -> Unit,
    ownerJob: Job,
    onSuccess: () -> Unit,
    onError: (String) -> Unit,
    profiles: MutableState<List<UiProfile>>,
    busy: MutableState<Boolean>,
) = withContext(NonCancellable) {
    // ownerJob is still passed on, so cancellation is only checked once the result is ready.
    runProfileActionOnUi(action, ownerJob, onSuccess, onError, profiles, busy)
}
