package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import org.melmevik.oneconfig.api.hud.v1.HudManager

/**
 * The editor's viewport: the live GUI scale and the snap-to-grid toggle, plus the GUI-screen size for scaling.
 * Observable so subscribers track state.
 */
internal object HudEditorViewport {

    /** Window pixel width, reported by [update]. */
    var screenWidth by mutableStateOf(0)
        private set
    /** Window pixel height, reported by [update]. */
    var screenHeight by mutableStateOf(0)
        private set

    /** Whether dragging and nudging snap to the alignment grid. */
    var gridEnabled by mutableStateOf(false)

    /** GUI-screen width for the live scale, reported by [update]. */
    private var guiWidth by mutableStateOf(0f)
    /** GUI-screen height for the live scale, reported by [update]. */
    private var guiHeight by mutableStateOf(0f)

    /**
     * Records the window size and current GUI scale. All four values advance in one snapshot to avoid a
     * half-updated frame.
     */
    fun update(width: Int, height: Int) {
        val gw = HudManager.guiScreenWidth
        val gh = HudManager.guiScreenHeight
        // The GUI size is compared too, so a scale change with the same window size still
        // publishes. An exact match writes nothing, so readers are not invalidated.
        if (width == screenWidth && height == screenHeight && gw == guiWidth && gh == guiHeight) return
        // The mutable snapshot applies all four writes together, so no reader sees a new window
        // size with an old GUI size.
        Snapshot.withMutableSnapshot {
            screenWidth = width; screenHeight = height; guiWidth = gw; guiHeight = gh
        }
    }

    /** Reads the tracked fields so callers re-run on viewport change. Call inside a reactive composable. */
    fun observe() { screenWidth; screenHeight; guiWidth; guiHeight }
}
