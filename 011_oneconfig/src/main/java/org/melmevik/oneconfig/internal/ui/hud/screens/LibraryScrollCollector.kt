/*
 * Drops the library's mod and other intents when scrolling begins, unless a pending scroll request
 * is still set.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class LibraryScrollCollector(
    private val pendingLibraryScroll: MutableState<String?>,
    private val libraryModIntent: MutableState<String?>,
    private val libraryOtherIntent: MutableState<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(scrolling: Boolean) {
        // A false value means scrolling stopped, which changes nothing.
        if (!scrolling || pendingLibraryScroll.value != null) return
        libraryModIntent.value = null
        libraryOtherIntent.value = false
    }
}
