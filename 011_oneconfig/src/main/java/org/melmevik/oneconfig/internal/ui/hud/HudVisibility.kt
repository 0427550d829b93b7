package org.melmevik.oneconfig.internal.ui.hud

import androidx.compose.runtime.snapshots.Snapshot
import org.melmevik.oneconfig.api.hud.v1.Hud

/**
 * Toggles visibility of the given HUD **instances** atomically.
 *
 *  - If ANY of the instances is currently visible (not effectively hidden), EVERY instance is
 *    hidden. If ALL are already hidden, EVERY instance is shown.
 *  - Each instance's visibility key is reset first, so a deferred re-show
 *    doesn't stomp the toggle.
 *  - All mutations run inside a single [Snapshot.withMutableSnapshot] so observers see one commit.
 */
fun toggleHudVisibility(huds: List<Hud>) {
    // An empty list returns before opening a snapshot, so nothing is committed.
    if (huds.isEmpty()) return
    val anyVisible = huds.any { !it.effectivelyHidden }
    // True when at least one is visible, so writing it to `hidden` hides all; false shows all.
    val target = anyVisible // visible -> hide all; hidden -> show all
    Snapshot.withMutableSnapshot {
        for (hud in huds) {
            hud.resetVisibilityKey()
            hud.hidden = target
        }
    }
}
