/*
 * Draws one grid entry by index: a header entry gets its toggle action, and a mod card gets
 * placement animation, the dropSlotOutline modifier and drag-to-reorder handling. Every card is
 * disabled while the reorder state has an overlay key.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import org.melmevik.oneconfig.api.ui.v1.a11y.Motion
import org.melmevik.oneconfig.api.ui.v1.components.GridReorderState
import org.melmevik.oneconfig.api.ui.v1.components.reorderableItem
import org.melmevik.oneconfig.internal.ui.api.ModFavorites
import org.melmevik.oneconfig.internal.ui.api.ModGridEntry

class ModGridItemContent(
    private val items: List<ModGridEntry>,
    private val reorderState: GridReorderState,
    private val dropFavorite: Boolean?,
    private val animateItems: MutableState<Boolean>,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        when (val item = items[index]) {
            is ModGridEntry.Header -> {
                // Both branches read animateItems during composition, so changing it recomposes
                // the entry and adds or drops the animateItem modifier.
                val animate = animateItems.value
                val placementModifier = if (animate) {
                    with(scope) {
                        Modifier.animateItem(
                            placementSpec = Motion.itemPlacementSpec(),
                        )
                    }
                } else {
                    Modifier
                }
                // Keyed on item, so the toggle lambda is rebuilt only when the header entry
                // changes.
                val toggleCategories: () -> Unit = remember(item) { modHeaderAction(item) }
                ModTypeHeader(item, placementModifier, toggleCategories)
            }
            is ModGridEntry.Card -> {
                val mod = item.data
                val dragging = reorderState.draggingKey == mod.id
                // The outline alpha animates toward 1 while this card is dragged and toward 0
                // otherwise; the remembered lambda below reads it lazily.
                val dropOutlineAlpha = Motion.animateFloatAsState(if (dragging) 1f else 0f)
                // Example: a dragged card gives true when dropFavorite is true and false when it
                // is null; a card that is not being dragged uses ModFavorites.isFavorite for its
                // id.
                val droppingIntoFavorites = if (dragging) dropFavorite == true else ModFavorites.isFavorite(mod.id)
                val animate = animateItems.value
                val placementModifier = Modifier.then(
                    if (animate) {
                        with(scope) {
                            // A null placement spec turns off placement animation for the dragged
                            // card only.
                            Modifier.animateItem(
                                placementSpec = if (dragging) null else Motion.itemPlacementSpec(),
                            )
                        }
                    } else {
                        Modifier
                    }
                ).dropSlotOutline(
                    droppingIntoFavorites,
                    remember(dropOutlineAlpha) { { dropOutlineAlpha.value } },
                )
                ModCard(
                    mod,
                    placementModifier.reorderableItem(
                        reorderState,
                        mod.id,
                        index,
                    ),
                    enabled = reorderState.overlayKey == null,
                )
            }
        }
    }
}
