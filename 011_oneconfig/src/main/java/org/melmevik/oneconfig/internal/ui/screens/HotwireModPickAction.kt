/*
 * Click handler for a mod tile. It changes the mod id's membership in the shared selected set
 * through pick, limited by MaxSwitchedMods, and calls notifyPickLimit whenever pick returns false.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateSet
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge.ModState

internal class HotwireModPickAction(
    private val selected: SnapshotStateSet<String>,
    private val mod: ModState,
) : () -> Unit {
    override fun invoke() {
        // at most 5 mods can be picked at once
        if (!selected.pick(mod.id, MaxSwitchedMods)) notifyPickLimit()
    }
}
