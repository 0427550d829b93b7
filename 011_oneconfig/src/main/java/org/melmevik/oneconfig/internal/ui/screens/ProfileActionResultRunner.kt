package org.melmevik.oneconfig.internal.ui.screens

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun runProfileActionResult(action: () -> Unit): ProfileActionResult = withContext(Dispatchers.IO) {
    try {
        action()
        ProfileActionResult(profiles = loadProfiles(), failure = null)
    } catch (failure: Throwable) {
        // Profiles are reloaded even after a failure; if that throws too, it is suppressed and
        // profiles stay null.
        val refreshed = try {
            loadProfiles()
        } catch (refreshFailure: Throwable) {
            failure.addSuppressed(refreshFailure)
            null
        }
        ProfileActionResult(profiles = refreshed, failure = failure)
    }
}
