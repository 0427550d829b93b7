/*
 * Renders one entry of the mods lazy grid. A header becomes a ModTypeHeader whose click toggles
 * that type's collapsed state in ModCardTypeCollapseStore. A card becomes a ModCard wrapped in
 * reorderableItem and keyed by the mod's id. Both branches read animateItemsDelegate, and when it
 * is false neither gets a placement animation.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import org.melmevik.oneconfig.internal.ui.api.ModCardTypeCollapseStore
import org.melmevik.oneconfig.internal.ui.api.ModGridEntry
import org.melmevik.oneconfig.internal.ui.components.GridReorderState
import org.melmevik.oneconfig.internal.ui.components.reorderableItem

/**
 * Must be called inside a lazy grid item, because animateItem comes from LazyGridItemScope.
 */
@Composable
internal fun LazyGridItemScope.ModsGridItemContent(
    entry: ModGridEntry,
    reorderState: GridReorderState,
    animateItemsDelegate: MutableState<Boolean>,
) {
    when (entry) {
        is ModGridEntry.Header -> {
            ModTypeHeader(
                entry = entry,
                modifier =
                if (animateItemsDelegate.value) {
                    // Headers use the same placement spec as cards, so they move in step when rows
                    // shift.
                    Modifier.animateItem(placementSpec = ModCardPlacementSpec)
                } else {
                    Modifier
                },
                onClick = remember(entry) { { ModCardTypeCollapseStore.toggle(entry.type.id) } },
            )
        }

        is ModGridEntry.Card -> {
            val mod = entry.data
            // True only for the card whose id matches the reorder state's current drag key.
            val dragging = reorderState.draggingKey == mod.id
            // The key passed to reorderableItem is the same mod id checked for dragging, so the
            // drag state and this card stay matched.
            ModCard(
                bean = mod,
                modifier =
                reorderableItem(
                    modifier =
                    Modifier.then(
                        if (animateItemsDelegate.value) {
                            // The card being dragged gets no placement animation.
                            Modifier.animateItem(placementSpec = if (dragging) null else ModCardPlacementSpec)
                        } else {
                            Modifier
                        },
                    ),
                    state = reorderState,
                    key = mod.id,
                ),
            )
        }
    }
}
