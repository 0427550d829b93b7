/*
 * Draws one grid cell by index: it looks up the mod, reads its update flag and selection by id,
 * and passes both to HotwireTile with a callback that toggles that id in the shared selection set.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge

private class HotwireGridItem(
    private val items: List<HotwireBridge.ModState>,
    private val bridge: HotwireBridge,
    private val availableUpdates: Set<String>,
    private val selected: androidx.compose.runtime.snapshots.SnapshotStateSet<String>,
) {
    @Composable operator fun invoke(scope: androidx.compose.foundation.lazy.grid.LazyGridItemScope, index: Int) {
        // Throws if index lies outside items.
        val m = items[index]
        val updateAvailable = availableUpdates.contains(m.id)
        val isSelected = selected.contains(m.id)
        // Keyed on the mod, so the lambda is kept across recompositions until another mod fills
        // this cell; when remove returns false, the id was absent and is added.
        val onSelect = remember(m) {
            {
                // toggles this mod in the selection
                if (!selected.remove(m.id)) selected.add(m.id)
            }
        }
        HotwireTile(
            bridge = bridge,
            mod = m,
            updateAvailable = updateAvailable,
            layout = listLayout,
            selected = isSelected,
            onSelect = onSelect,
        )
    }
}
