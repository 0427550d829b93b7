/*
 * Collects a Boolean flow and clears the library mod intent whenever a true value arrives while no
 * library scroll is pending.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

private class LibraryScrollCollector(
    private val pendingLibraryScrollDelegate: MutableState<String?>,
    private val libraryModIntentDelegate: MutableState<String?>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val shouldClear = value && pendingLibraryScrollDelegate.value == null
        if (shouldClear) libraryModIntentDelegate.value = null
    }
}
