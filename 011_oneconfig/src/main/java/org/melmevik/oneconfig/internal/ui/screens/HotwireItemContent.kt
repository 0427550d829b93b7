/*
 * Renders one lazy-grid cell from its index. It reads the mod at that index, checks whether its id
 * has a pending update and whether it is in the shared selected set, and passes these to
 * HotwireTile with a pick action bound to that set.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateSet
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge.ModState

internal class HotwireItemContent(
    private val items: List<ModState>,
    private val bridge: HotwireBridge,
    private val availableUpdates: Set<String>,
    private val selected: SnapshotStateSet<String>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must fall inside items, or the lookup throws.
        val mod = items[index]
        val updateAvailable = mod.id in availableUpdates
        // Reading selected during composition makes the tile recompose when the set changes.
        // Keying remember on mod keeps one pick action per mod across recompositions.
        HotwireTile(
            bridge, mod,
            updateAvailable, listLayout,
            mod.id in selected,
            remember(mod) { HotwireModPickAction(selected, mod) },
        )
    }
}
