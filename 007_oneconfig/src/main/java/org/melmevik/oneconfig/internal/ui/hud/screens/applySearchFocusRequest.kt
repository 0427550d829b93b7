/*
 * Opens search when focus is requested; a false request leaves searchOpen unchanged.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.MutableState

internal suspend fun applySearchFocusRequest(
	searchFocusRequested: Boolean,
	searchOpen: MutableState<Boolean>,
) {
	if (searchFocusRequested) {
		searchOpen.value = true
	}
}
