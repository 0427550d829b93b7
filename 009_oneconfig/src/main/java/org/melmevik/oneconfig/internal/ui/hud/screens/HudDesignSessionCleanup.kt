package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.DisposableEffectResult

// Clears the active HUD selection and the session's commands when the studio leaves composition.
private class HudDesignSessionCleanup : DisposableEffectResult {
	override fun dispose() {
		// Clears the selection by passing an empty list rather than null.
		HudDesignSession.setActiveSelection(emptyList())
		HudDesignSession.clearCommands()
	}
}
