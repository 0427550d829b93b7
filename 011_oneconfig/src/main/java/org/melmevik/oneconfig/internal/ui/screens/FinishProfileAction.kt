package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job
import org.melmevik.oneconfig.api.notifications.v1.Notifications
import org.melmevik.oneconfig.api.platform.v1.Platform

private suspend fun finishProfileAction(
    instant: Boolean,
    action: () -> Unit,
    ownerJob: Job,
    onSuccess: () -> Unit,
    onError: (String) -> Unit,
    profiles: MutableState<List<UiProfile>>,
    busy: MutableState<Boolean>,
    busyInstant: MutableState<Boolean>,
) {
    // Instant actions wait for the overlay to be drawn before the work starts.
    if (instant) awaitOverlayDrawn()
    val result = runProfileActionResult(action)
    // The result is applied on the UI thread, where the Compose state is written.
    Platform.screen().runOnUiThread {
        applyProfileActionResult(ownerJob, result, onSuccess, onError, profiles, busy, busyInstant)
    }
}

private fun applyProfileActionResult(
    ownerJob: Job,
    result: ProfileActionResult,
    onSuccess: () -> Unit,
    onError: (String) -> Unit,
    profiles: MutableState<List<UiProfile>>,
    busy: MutableState<Boolean>,
    busyInstant: MutableState<Boolean>,
) {
    // With a cancelled owner, only a failure is reported and no state is touched.
    if (ownerJob.isCancelled) {
        result.failure?.let { Notifications.error(actionFailedTitle(), it.messageOrType()) }
        return
    }
    try {
        result.profiles?.let { profiles.value = it }
        // onError returns Unit, so onSuccess runs only without a failure.
        result.failure?.let { onError(it.messageOrType()) } ?: onSuccess()
    } catch (failure: Throwable) {
        Notifications.error(actionFailedTitle(), failure.messageOrType())
    } finally {
        // Busy flags clear even when a callback throws.
        busy.value = false
        busyInstant.value = false
    }
}
