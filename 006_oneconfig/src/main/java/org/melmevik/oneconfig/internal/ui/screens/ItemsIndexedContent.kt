/*
 * Renders a list of grid entries into a lazy grid and picks the composable by entry kind: headers
 * become ModTypeHeader, cards become ModCard wired for drag reordering. Per-item rendering reads
 * shared reorder state. The card whose id matches draggingKey is treated as dragged, and a
 * non-null overlayKey hides every card's favorite toggle. animateItemsDelegate is read inside each
 * item, so switching it turns placement animation on or off for headers and cards alike.
 * dropFavorite decides only the dragged card's slot styling.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import org.melmevik.oneconfig.api.ui.v1.a11y.Motion
import org.melmevik.oneconfig.api.ui.v1.components.GridReorderState
import org.melmevik.oneconfig.api.ui.v1.components.reorderableItem
import org.melmevik.oneconfig.internal.ui.api.ModFavorites
import org.melmevik.oneconfig.internal.ui.api.ModGridEntry

/**
 * Lazy-grid mod content: section headers and [reorderableItem] cards.
 */
private fun LazyGridScope.ItemsIndexedContent(
    items: List<ModGridEntry>,
    reorderState: GridReorderState,
    dropFavorite: Boolean?,
    animateItemsDelegate: MutableState<Boolean>,
) {
    // The index counts headers too, so the position passed to reorderableItem is the entry's slot
    // in the full mixed list, not its rank among cards.
    itemsIndexed(items) { index, entry ->
        when (entry) {
            is ModGridEntry.Header -> {
                ModTypeHeader(
                    entry,
                    modifier = if (animateItemsDelegate.value) {
                        Modifier.animateItem(placementSpec = Motion.itemPlacementSpec())
                    } else {
                        Modifier
                    },
                    // Remembered per entry so the callback stays stable across recompositions.
                    onAction = remember(entry) { entry::performAction },
                )
            }
            is ModGridEntry.Card -> {
                val mod = entry.data
                // Only the card whose id equals draggingKey is treated as dragged; every other
                // card takes the non-dragging branches below.
                val isDragging = reorderState.draggingKey == mod.id
                // Drop-slot outline fades in while this card is being dragged.
                val slotOutlineAlpha = Motion.animateFloatAsState(if (isDragging) 1f else 0f)
                // For the dragged card a null dropFavorite counts as false, so its slot shows
                // non-favorite. Any other card shows its stored favorite status.
                val slotFavorite = if (isDragging) dropFavorite == true else ModFavorites.isFavorite(mod.id)
                with(reorderState) {
                    ModCard(
                        mod = mod,
                        modifier = Modifier
                            .then(
                                if (animateItemsDelegate.value) {
                                    // The dragged card gets no placement animation.
                                    Modifier.animateItem(
                                        placementSpec = if (isDragging) null else Motion.itemPlacementSpec(),
                                    )
                                } else {
                                    // With animation off the card keeps only the outline and
                                    // reorder modifiers.
                                    Modifier
                                },
                            )
                            .dropSlotOutline(slotFavorite, remember(slotOutlineAlpha) { slotOutlineAlpha::value })
                            .reorderableItem(reorderState, mod.id, index),
                        showFavoriteToggle = reorderState.overlayKey == null,
                    )
                }
            }
        }
    }
}
