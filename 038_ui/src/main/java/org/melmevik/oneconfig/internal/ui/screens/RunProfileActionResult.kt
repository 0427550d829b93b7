package org.melmevik.oneconfig.internal.ui.screens

/** Runs the action and reloads the profiles; a failed reload is suppressed into the action's failure. */
internal fun runProfileActionResult(action: () -> Unit): ProfileActionResult =
    try {
        action()
        ProfileActionResult(loadProfiles(), null)
    } catch (failure: Throwable) {
        // The list is reloaded even after failure so partial changes still show.
        val refreshed =
            try {
                loadProfiles()
            } catch (refreshFailure: Throwable) {
                failure.addSuppressed(refreshFailure)
                // Null tells the caller to keep its current list.
                null
            }
        ProfileActionResult(refreshed, failure)
    }
