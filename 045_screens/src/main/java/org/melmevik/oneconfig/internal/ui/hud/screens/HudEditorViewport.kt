package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.Snapshot

/**
 * Current dimensions of the HUD editor viewport, held in snapshot state so that
 * readers are notified when the host reports a new size.
 */
internal object HudEditorViewport {
    private val viewportWidthState = mutableStateOf(0)
    private val viewportHeightState = mutableStateOf(0)

    var viewportWidth: Int
        get() = viewportWidthState.value
        /**
         * Only update() writes, keeping both dimensions changed together.
         */
        private set(value) {
            viewportWidthState.value = value
        }

    var viewportHeight: Int
        get() = viewportHeightState.value
        private set(value) {
            viewportHeightState.value = value
        }

    fun update(width: Int, height: Int) {
        // Skips opening a snapshot when the size is unchanged.
        if (width == viewportWidth && height == viewportHeight) return
        // Both writes apply together, so no reader sees a new width with the old height.
        Snapshot.withMutableSnapshot {
            viewportWidth = width
            viewportHeight = height
        }
    }

    /** Reads both dimensions so the current observer tracks changes to them. */
    fun observe() {
        viewportWidth
        viewportHeight
    }
}
