/*
 * Renders one lazy-grid entry chosen by index. Headers become a collapsible type header, and cards
 * become a reorderable mod card with a drop-slot outline. Placement animation applies only while
 * animateItems is true, and the card being dragged never gets it. For that dragged card, favorite
 * status comes from dropFavorite rather than ModFavorites, so a null value counts as not favorite.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.components.GridReorderState
import org.melmevik.design.ui.components.reorderableItem
import org.melmevik.oneconfig.internal.ui.api.ModCardTypeCollapseStore
import org.melmevik.oneconfig.internal.ui.api.ModFavorites
import org.melmevik.oneconfig.internal.ui.api.ModGridEntry

private class ModGridItemContent(
    private val items: List<ModGridEntry>,
    private val reorderState: GridReorderState,
    private val dropFavorite: Boolean?,
    private val animateItems: MutableState<Boolean>,
) : @Composable LazyGridItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        when (val entry = items[index]) {
            is ModGridEntry.Header -> {
                // animateItem is an extension available only inside LazyGridItemScope, hence the
                // with(scope).
                val placementModifier = if (animateItems.value) {
                    with(scope) { Modifier.animateItem(placementSpec = Motion.itemPlacementSpec()) }
                } else {
                    Modifier
                }
                // Toggling flips the collapse state for this header's type id in the shared store.
                ModTypeHeader(
                    header = entry,
                    modifier = placementModifier,
                    onToggle = { ModCardTypeCollapseStore.toggle(entry.type.id) },
                )
            }

            is ModGridEntry.Card -> {
                val data = entry.data
                // Matches by card id, so a null draggingKey marks no card as dragged.
                val isBeingDragged = reorderState.draggingKey == data.id
                // Alpha animates to 1 for the dragged card and back to 0 otherwise; it is passed
                // as a lambda so the outline reads the current value.
                val slotRingAlpha = Motion.animateFloatAsState(if (isBeingDragged) 1f else 0f)
                val isFavorite = if (isBeingDragged) {
                    dropFavorite == true
                } else {
                    ModFavorites.isFavorite(data.id)
                }
                // The dragged card gets no placement animation.
                val modifier = Modifier.then(
                    if (animateItems.value) {
                        with(scope) {
                            Modifier.animateItem(placementSpec = if (isBeingDragged) null else Motion.itemPlacementSpec())
                        }
                    } else {
                        Modifier
                    },
                )
                // isActive is true only while the reorder state has no overlayKey.
                ModCard(
                    mod = data,
                    modifier = modifier
                        .dropSlotOutline(
                            favorite = isFavorite,
                            animatedAlpha = { slotRingAlpha.value },
                        )
                        .reorderableItem(state = reorderState, key = data.id, index = index),
                    isActive = reorderState.overlayKey == null,
                )
            }
        }
    }
}
