/*
 * A coroutine block that, once launched, reports the category it was built with through
 * onCategoryChange and ignores its scope argument.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import kotlinx.coroutines.CoroutineScope

internal class ShowCategoryEffect(
	private val shownCategory: StudioCategory,
	private val onCategoryChange: (StudioCategory) -> Unit,
) : suspend CoroutineScope.() -> Unit {
	override suspend operator fun invoke(scope: CoroutineScope) {
		onCategoryChange(shownCategory)
	}
}
