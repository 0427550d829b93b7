/*
 * Keeps screen width and height in Compose snapshot state; composables reading them recompose when
 * update stores a new size.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.Snapshot

object HudEditorViewport {
    private val screenWidthState = mutableStateOf(0)
    private val screenHeightState = mutableStateOf(0)

    var screenWidth: Int
        get() = screenWidthState.value
        private set(value) {
            screenWidthState.value = value
        }

    var screenHeight: Int
        get() = screenHeightState.value
        private set(value) {
            screenHeightState.value = value
        }

    fun update(width: Int, height: Int) {
        // An unchanged size returns early, writing nothing and causing no recomposition.
        if (width == screenWidth && height == screenHeight) return
        // Both writes apply as one snapshot, so readers never see the new width with the old
        // height.
        Snapshot.withMutableSnapshot {
            screenWidth = width
            screenHeight = height
        }
    }

    /**
     * Reads the viewport dimensions so the calling composable re-runs when the screen resizes.
     */
    fun observe() {
        screenWidth
        screenHeight
    }
}
