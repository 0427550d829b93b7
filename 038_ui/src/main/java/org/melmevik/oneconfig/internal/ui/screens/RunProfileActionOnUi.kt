/*
 * Runs a profile action off the UI thread, then back on it applies the reloaded profiles, picks
 * the success or error callback and clears busy.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

import org.melmevik.oneconfig.api.notifications.v1.Notifications
import org.melmevik.oneconfig.api.platform.v1.Platform

/** Runs the action on the IO dispatcher and hands the result back on the UI thread. */
internal suspend fun runProfileActionOnUi(
    action: () -> Unit,
    ownerJob: Job,
    onSuccess: () -> Unit,
    onError: (String) -> Unit,
    profiles: MutableState<List<UiProfile>>,
    busy: MutableState<Boolean>,
) {
    awaitOverlayDrawn()
    // runProfileActionResult catches every throwable, so failures arrive inside the result instead
    // of being thrown here.
    val result = withContext(Dispatchers.IO) { runProfileActionResult(action) }
    Platform.screen().runOnUiThread {
        handleProfileActionResult(ownerJob, result, onSuccess, onError, profiles, busy)
    }
}

/** Applies a completed profile action. */
private fun handleProfileActionResult(
    ownerJob: Job,
    result: ProfileActionResult,
    onSuccess: () -> Unit,
    onError: (String) -> Unit,
    profiles: MutableState<List<UiProfile>>,
    busy: MutableState<Boolean>,
) {
    // A cancelled owner skips the callbacks and state, but a failure still surfaces as a
    // notification.
    if (ownerJob.isCancelled) {
        result.failure?.let { Notifications.error("Profile action failed", it.messageOrType()) }
        return
    }

    try {
        // Reloaded profiles are applied even when the action failed, since the result can carry
        // both.
        result.profiles?.let { profiles.value = it }
        val failure = result.failure
        if (failure == null) {
            onSuccess()
        } else {
            onError(failure.messageOrType())
        }
    } catch (failure: Throwable) {
        // Callback exceptions become notifications; finally clears busy either way.
        Notifications.error("Profile action failed", failure.messageOrType())
    } finally {
        busy.value = false
    }
}
