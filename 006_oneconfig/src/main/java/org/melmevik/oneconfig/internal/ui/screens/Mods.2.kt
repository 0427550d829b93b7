package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalWindowInfo
import kotlinx.coroutines.delay
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.api.ui.v1.ModCardTypes
import org.melmevik.oneconfig.api.ui.v1.ModToggles
import org.melmevik.oneconfig.api.ui.v1.components.EmptyState
import org.melmevik.oneconfig.api.ui.v1.components.ScrollContainer
import org.melmevik.oneconfig.api.ui.v1.components.reorderAutoScroll
import org.melmevik.oneconfig.api.ui.v1.components.reorderContainer
import org.melmevik.oneconfig.api.ui.v1.components.rememberGridReorderState
import org.melmevik.oneconfig.internal.ui.api.ConfigRegistry
import org.melmevik.oneconfig.internal.ui.api.ModCardTypeCollapseStore
import org.melmevik.oneconfig.internal.ui.api.ModFavorites
import org.melmevik.oneconfig.internal.ui.api.ModGridEntry
import org.melmevik.oneconfig.internal.ui.api.ModHidden
import org.melmevik.oneconfig.internal.ui.api.ModOrder
import org.melmevik.oneconfig.internal.ui.api.ModSortStore
import org.melmevik.oneconfig.internal.ui.api.ThirdPartyModCategories
import org.melmevik.oneconfig.internal.ui.api.buildModGridEntries
import org.melmevik.oneconfig.internal.ui.api.modCardOrder
import org.melmevik.oneconfig.internal.ui.api.modFavoriteAt
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.shell.LocalShell
import org.melmevik.oneconfig.internal.ui.shell.pageGutter
import org.melmevik.oneconfig.internal.ui.shell.pageSearchQuery
import org.melmevik.oneconfig.internal.ui.shell.rememberRestorableLazyGridState

@Composable
fun ColumnScope.ModsGrid(category: ModCategory) {
    val registryRevision = ConfigRegistry.revision
    val hudRevision = HudManager.revision
    val categoryRevision = ThirdPartyModCategories.revision
    val favoriteRevision = ModFavorites.revision
    val hiddenRevision = ModHidden.revision

    val orderRevision = ModOrder.revision
    val sortMode = ModSortStore.selectedId
    // Cached enabled state of each mod card, only sampled for the state-based orders
    // (enabled-first / disabled-first).
    val enabledStates = remember { mutableStateMapOf<String, Boolean>() }
    val wantStateSort = sortMode == "enabled-first" || sortMode == "disabled-first"
    // Keys the state-sorted grid memo on the whole enabled-state map so it re-sorts only when the state
    // actually flips.
    val enabledStatesKey = if (wantStateSort) enabledStates.toMap() else null
    if (wantStateSort) {
        // Polls every card's toggle every 250 ms and writes only changed values.
        LaunchedEffect(registryRevision) {
            while (true) {
                ConfigRegistry.modCardConfigs.forEach { mod ->
                    val enabled = runCatching { mod.toggle?.isEnabled() }.getOrNull()
                    // Writing only on a change keeps the map, and so the sort key above, stable
                    // between polls.
                    if (enabled != null && enabledStates[mod.id] != enabled) enabledStates[mod.id] = enabled
                }
                delay(250)
            }
        }
    }
    // Only the state-based orders react to toggle changes.
    val typeRevision = ModCardTypes.revision
    // Held at 0 for other sorts, so toggle flips do not rebuild the list.
    val disabledRevision = if (wantStateSort) ModToggles.revision else 0
    val collapseRevision = ModCardTypeCollapseStore.revision

    val query = pageSearchQuery().trim()
    // Any change to these keys rebuilds the filtered and sorted list. That also resets any unsaved
    // drag order held in the grid's working copy.
    val mods = remember(
        registryRevision,
        hudRevision,
        category,
        categoryRevision,
        favoriteRevision,
        hiddenRevision,
        orderRevision,
        typeRevision,
        sortMode,
        query,
        enabledStatesKey,
        disabledRevision,
    ) {
        ConfigRegistry.modCardConfigs
            .filter { category.holds(it) }
            .filter { query.isEmpty() || matchesFilter(it, query) }
            .sortedWith(modCardOrder())
    }
    // A search with no results is checked before the favourites and hidden empty states, so the
    // search message wins when both apply.
    if (mods.isEmpty() && query.isNotEmpty()) {
        Box(modifier = Modifier.weight(1f).fillMaxSize(), contentAlignment = Alignment.Center) {
            EmptyState(
                title = translated("oneconfig.mods.empty.filter", "No mods match \"%s\"", query),
                icon = "filter",
            )
        }
        return
    }
    if (mods.isEmpty() && (category.favoritesOnly || category.hiddenOnly)) {
        Box(modifier = Modifier.weight(1f).fillMaxSize(), contentAlignment = Alignment.Center) {
            if (category.hiddenOnly) {
                EmptyState(
                    title = translated("oneconfig.mods.empty.hidden", "No hidden mods"),
                    icon = "eye-off",
                    description = translated("oneconfig.mods.empty.hidden.text", "Mods you hide from their card show up here."),
                )
            } else {
                EmptyState(
                    title = translated("oneconfig.mods.empty.favorites", "No favorite mods"),
                    icon = "star",
                    description = translated("oneconfig.mods.empty.favorites.text", "Star a mod on its card to keep it here."),
                )
            }
        }
        return
    }
    // Keyed on [collapseRevision] so folding / unfolding a section regroups the grid.
    val entries =
        remember(mods, collapseRevision) {
            buildModGridEntries(mods, ModCardTypeCollapseStore::isCollapsed)
        }
    // A working copy that drag moves reorder in place. It is replaced whenever the entries are
    // rebuilt.
    val mutableEntries = remember(entries) { entries.toMutableStateList() }
    val gridState = rememberRestorableLazyGridState("mods")
    val navigation = LocalShell.current.navigation
    val density = LocalDensity.current
    val windowSize = LocalWindowInfo.current.containerSize
    // Reset whenever the window size or the density changes.
    val animateItems by remember(windowSize, density) { mutableStateOf(false) }
    // Key of the card moved during the current drag; the drop commits it.
    val movedKey = remember { arrayOfNulls<Any>(1) }

    val reorderState =
        rememberGridReorderState(
            gridState,
            { from, to ->
                movedKey[0] = mutableEntries[from].key
                mutableEntries.add(to, mutableEntries.removeAt(from))
            },
            {
                // The card is looked up by key rather than by its original index. If the list was
                // rebuilt during the drag, the card may be gone, and the drop is then dropped.
                val index = mutableEntries.indexOfFirst { it.key == movedKey[0] }
                // Cleared before committing so a later drop cannot reuse a stale key.
                movedKey[0] = null
                if (index >= 0) commitDrop(mutableEntries, index)
            },
            { _ -> mutableEntries.indices },
            { key -> cardData(mutableEntries, key)?.let { openModCard(it, navigation) } },
            pageGutter,
        )
    // Favourite state at the dragged card's current position, while a card is dragged.
    val draggingIndex =
        reorderState.draggingKey?.let { key -> mutableEntries.indexOfFirst { it.key == key }.takeIf { it >= 0 } }
    // Null while nothing is being dragged. Only the dragged card shows the ring.
    val ringFavorite = draggingIndex?.let { modFavoriteAt(mutableEntries, it, ModFavorites::isFavorite) }
    DisposableEffect(mutableEntries) {
        onDispose {
            // A rebuilt list drops the pending key, except while a drag is in progress and still
            // needs it.
            if (reorderState.draggingKey == null) movedKey[0] = null
        }
    }
    val reorderOverlay = reorderState.overlayKey != null
    val layout = LocalShell.current.layout
    DisposableEffect(reorderOverlay) {
        layout.overlayActive = reorderOverlay
        // Resets the shell flag when the grid leaves composition, so the overlay never stays on
        // after leaving the page.
        onDispose { layout.overlayActive = false }
    }
    // Keeps the scroll position anchored when the favourites change.
    DisposableEffect(favoriteRevision) {
        // Re-requests the current first visible item and offset. A favourite moving between
        // sections then does not shift the view.
        gridState.requestScrollToItem(gridState.firstVisibleItemIndex, gridState.firstVisibleItemScrollOffset)
        onDispose {}
    }
    val focusManager = LocalFocusManager.current

    ScrollContainer(
        gridState,
        Modifier
            .weight(1f)
            .then(if (reorderOverlay) Modifier else Modifier.clipToBounds())
            // Any press on the grid clears the focus.
            .pointerInput(focusManager) {
                awaitEachGesture {
                    // Presses that a card has already consumed still clear the focus.
                    awaitFirstDown(requireUnconsumed = false)
                    focusManager.clearFocus()
                }
            }
            .reorderContainer(reorderState)
            .reorderAutoScroll(reorderState),
        pageGutter,
    ) {
        LazyVerticalGrid(
            columns = GridCells.Adaptive(modsGridMinWidth),
            state = gridState,
            modifier = Modifier.fillMaxSize(),
        ) {
            items(
                mutableEntries,
                key = { it.key },
                span = { if (it is ModGridEntry.Header) GridItemSpan(maxLineSpan) else GridItemSpan(1) },
            ) { entry ->
                val itemModifier = if (animateItems) Modifier.animateItem() else Modifier
                when (entry) {
                    is ModGridEntry.Header ->
                        ModGridSection(type = entry.type, cardCount = entry.cardCount, modifier = itemModifier)
                    is ModGridEntry.Card ->
                        ModCard(
                            data = entry.config,
                            enabled = enabledStates[entry.config.id],
                            favoriteRing = if (reorderState.draggingKey == entry.key) ringFavorite else null,
                            modifier = itemModifier,
                        )
                }
            }
        }
    }
}
