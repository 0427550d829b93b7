package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

// Drop the mod intent when the library starts scrolling while no library scroll is pending.
private class LibraryScrollCollector(
	private val pendingLibraryScroll: MutableState<String?>,
	private val libraryModIntent: MutableState<String?>,
) : FlowCollector<Boolean> {
	override suspend fun emit(value: Boolean) {
		// While a library scroll is pending the intent is kept; false emissions never change it.
		if (value && pendingLibraryScroll.value == null) {
			libraryModIntent.value = null
		}
	}
}
