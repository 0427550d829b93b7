package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * A cancelled caller still lets the action finish; ownerJob is checked only when the result is
 * applied.
 */
private suspend fun runProfileActionNonCancellable(
    instant: Boolean,
    action: () -> Unit,
    ownerJob: Job,
    onSuccess: () -> Unit,
    onError: (String) -> Unit,
    profiles: MutableState<List<UiProfile>>,
    busy: MutableState<Boolean>,
    busyInstant: MutableState<Boolean>,
) = withContext(NonCancellable) {
    finishProfileAction(instant, action, ownerJob, onSuccess, onError, profiles, busy, busyInstant)
}
