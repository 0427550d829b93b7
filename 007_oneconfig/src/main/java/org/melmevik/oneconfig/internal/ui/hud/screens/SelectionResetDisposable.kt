/*
 * On dispose, resets the shared design session: empties the selection, clears the active and
 * entered groups, and clears its commands.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.DisposableEffectResult

class SelectionResetDisposable : DisposableEffectResult {
	override fun dispose() {
		HudDesignSession.activeSelection = emptyList()
		HudDesignSession.activeGroup = null
		HudDesignSession.enteredGroup = null
		HudDesignSession.clearCommands()
	}
}
