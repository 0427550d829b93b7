/*
 * Collects a boolean flow and clears the library mod intent only for a true value while no library
 * scroll is pending; otherwise the intent is kept.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class LibraryScrollCollector(
	private val pendingLibraryScroll: MutableState<String?>,
	private val libraryModIntent: MutableState<String?>,
) : FlowCollector<Boolean> {
	override suspend fun emit(value: Boolean) {
		if (!value) return
		if (pendingLibraryScroll.value != null) return
		libraryModIntent.value = null
	}
}
