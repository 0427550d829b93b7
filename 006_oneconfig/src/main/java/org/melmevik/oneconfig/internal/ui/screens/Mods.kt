/*
 * Renders the mods page: a tab strip of mod categories above an adaptive lazy grid of mod cards,
 * grouped under collapsible type headers, with drag-to-reorder, context menus and per-card on/off,
 * favourite and hide controls. Mods runs the page through every registered page decorator, and the
 * plain page sits innermost. ModsPage owns the selected category, and ModsGrid filters, sorts and
 * groups ConfigRegistry's cards. It rebuilds them whenever one of the shared stores' revision
 * counters, read during composition, changes. Each ModCard draws a preview, a footer that flips
 * the mod's toggle, corner buttons and a status ring. A finished drag goes through commitDrop,
 * which syncs the card's favourite state with its section and may save a custom order.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import org.melmevik.oneconfig.api.ui.v1.components.reorderableItem
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.center
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositeShader
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.LinearGradientShader
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import org.melmevik.compose.host.controller.ControllerButton
import org.melmevik.oneconfig.api.config.v1.ConfigManager
import org.melmevik.oneconfig.api.config.v1.Tree
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.api.toggle.v1.ModToggle
import org.melmevik.oneconfig.api.ui.v1.ModCardTypes
import org.melmevik.oneconfig.api.ui.v1.ModToggles
import org.melmevik.oneconfig.api.ui.v1.ModsPageDecorator
import org.melmevik.oneconfig.api.ui.v1.ModsPageDecorators
import org.melmevik.oneconfig.api.ui.v1.ReadOnlyModToggle
import org.melmevik.oneconfig.api.ui.v1.a11y.A11yRole
import org.melmevik.oneconfig.api.ui.v1.a11y.Motion
import org.melmevik.oneconfig.api.ui.v1.components.Card
import org.melmevik.oneconfig.api.ui.v1.components.Confirm
import org.melmevik.oneconfig.api.ui.v1.components.ControlSize
import org.melmevik.oneconfig.api.ui.v1.components.Divider
import org.melmevik.oneconfig.api.ui.v1.components.EmptyState
import org.melmevik.oneconfig.api.ui.v1.components.IconButton
import org.melmevik.oneconfig.api.ui.v1.components.IconButtonDefaults
import org.melmevik.oneconfig.api.ui.v1.components.IconButtonStyle
import org.melmevik.oneconfig.api.ui.v1.components.InteractionStateSource
import org.melmevik.oneconfig.api.ui.v1.components.MenuAction
import org.melmevik.oneconfig.api.ui.v1.components.MenuEntry
import org.melmevik.oneconfig.api.ui.v1.components.MenuSeparator
import org.melmevik.oneconfig.api.ui.v1.components.ModCardMenuContributors
import org.melmevik.oneconfig.api.ui.v1.components.ScrollContainer
import org.melmevik.oneconfig.api.ui.v1.components.SectionChevron
import org.melmevik.oneconfig.api.ui.v1.components.SectionHeader
import org.melmevik.oneconfig.api.ui.v1.components.TooltipBox
import org.melmevik.oneconfig.api.ui.v1.components.TooltipPlacement
import org.melmevik.oneconfig.api.ui.v1.components.contextMenu
import org.melmevik.oneconfig.api.ui.v1.components.controllerShortcut
import org.melmevik.oneconfig.api.ui.v1.components.hiddenUntilHover
import org.melmevik.oneconfig.api.ui.v1.components.keyNavigable
import org.melmevik.oneconfig.api.ui.v1.components.oneConfigClickable
import org.melmevik.oneconfig.api.ui.v1.components.rememberGridReorderState
import org.melmevik.oneconfig.api.ui.v1.components.reorderAutoScroll
import org.melmevik.oneconfig.api.ui.v1.components.reorderContainer
import org.melmevik.oneconfig.internal.ui.api.ConfigData
import org.melmevik.oneconfig.internal.ui.api.ConfigRegistry
import org.melmevik.oneconfig.internal.ui.api.ConfigSource
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge
import org.melmevik.oneconfig.internal.ui.api.ModCardTypeCollapseStore
import org.melmevik.oneconfig.internal.ui.api.ModFavorites
import org.melmevik.oneconfig.internal.ui.api.ModGridEntry
import org.melmevik.oneconfig.internal.ui.api.ModHidden
import org.melmevik.oneconfig.internal.ui.api.ModOrder
import org.melmevik.oneconfig.internal.ui.api.ModSortStore
import org.melmevik.oneconfig.internal.ui.api.PropertyModToggle
import org.melmevik.oneconfig.internal.ui.api.ThirdPartyModCategories
import org.melmevik.oneconfig.internal.ui.api.buildModGridEntries
import org.melmevik.oneconfig.internal.ui.api.modCardOrder
import org.melmevik.oneconfig.internal.ui.api.modFavoriteAt
import org.melmevik.oneconfig.internal.ui.api.modGroupBounds
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.ModToggleFlips
import org.melmevik.oneconfig.internal.ui.components.StripTab
import org.melmevik.oneconfig.internal.ui.components.TabStrip
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.accentSheen
import org.melmevik.oneconfig.internal.ui.components.asRenderText
import org.melmevik.oneconfig.internal.ui.components.canRenderIcon
import org.melmevik.oneconfig.internal.ui.components.glassHover
import org.melmevik.oneconfig.internal.ui.components.liquidGlass
import org.melmevik.oneconfig.internal.ui.components.localizedLabel
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.components.rememberModEnabled
import org.melmevik.oneconfig.internal.ui.components.settings.identitySet
import org.melmevik.oneconfig.internal.ui.components.settings.resetTree
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.navigation.graph.HotwireGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.ModConfigRoute
import org.melmevik.oneconfig.internal.ui.search.searchMatches
import org.melmevik.oneconfig.internal.ui.shell.LocalShell
import org.melmevik.oneconfig.internal.ui.shell.ShellNavigation
import org.melmevik.oneconfig.internal.ui.shell.PageGutter
import org.melmevik.oneconfig.internal.ui.shell.pageSearchQuery
import org.melmevik.oneconfig.internal.ui.shell.rememberRestorableLazyGridState
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.UITheme
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.accentBrush
import org.melmevik.oneconfig.internal.ui.themes.accentEnd
import org.melmevik.oneconfig.internal.ui.themes.concentric
import org.melmevik.oneconfig.internal.ui.themes.contrastRatio
import org.melmevik.oneconfig.internal.ui.themes.cornerRadiusOrNull
import org.melmevik.oneconfig.internal.ui.themes.localTheme
import org.melmevik.oneconfig.utils.v1.ClipboardHelper

private const val HEADER_CONTENT_TYPE = "header"
private const val CARD_CONTENT_TYPE = "card"

/**
 * Minimum height of the footer band under the preview; a two-line name may grow it.
 */
private val ModCardFooterHeight = 36.dp
/**
 * Minimum cell width for GridCells.Adaptive, so a 700 dp wide grid gets floor(700 / 200) = 3
 * columns, each stretched to about 233 dp.
 */
private val modsGridMinWidth = 200.dp
private val ModCardNameSize = 14.sp
/**
 * Height of the bottom accent glow drawn by modCardVignette, capped at the card's own height.
 */
private val ModCardGlowHeight = 50.dp
/**
 * Gap between the card outline and the inset footer pill; concentric derives the footer shape from
 * the card shape with it.
 */
private val ModCardInsetFooterInset = 6.dp
/**
 * Status dot diameter; it is centred in the ring, so with a 12 dp ring it sits 3 dp in from each
 * side.
 */
private val ModCardToggleDot = 6.dp
private val ModCardToggleRing = 12.dp
/**
 * How far the toggle glow reaches past the ring's radius: 12 / 2 + 5 = 11 dp.
 */
private val ModCardToggleGlow = 5.dp
/**
 * Colour of the dot, and at half alpha of the ring, when the mod has no toggle at all.
 */
private val ModCardToggleUnavailable = Color(0xFF4F505B)
/**
 * Ring colours are the accent colours moved 42% of the way towards ModCardToggleRingShade.
 */
private const val ModCardToggleRingDarken = 0.42f
private val ModCardToggleRingShade = Color(0xFF181600)
/**
 * Interval at which ModCard re-reads a ReadOnlyModToggle, whose state can change outside this UI.
 */
private const val ReadOnlyTogglePollMs = 250L
/**
 * Interval of the enabled-state sampling loop in ModsGrid.
 */
private const val STATE_SORT_POLL_MS = 250L
/**
 * Scales the inner stop of the favourite star glow: 9 dp / 14 dp ≈ 0.643, times 0.6 ≈ 0.386 of the
 * glow radius.
 */
private const val FavoriteGlowCore = 0.6f
/**
 * Padding of the corner toggle row from the card edge; cardCornerShape also subtracts it from the
 * card radius.
 */
private val CardToggleInset = 4.dp
private val CardToggleSize = 24.dp
private val CardToggleIconSize = 18.dp
/**
 * Alpha of a corner toggle that is neither emphasised nor hovered.
 */
private const val CardToggleHintAlpha = 0.6f

@Composable
fun Mods() {
    // Entry point; starts the decorator chain at its first element.
    DecoratedModsPage(ModsPageDecorators.all(), 0)
}

// Each decorator wraps the rest of the chain; the plain page sits at the end
@Composable
private fun DecoratedModsPage(decorators: List<ModsPageDecorator>, index: Int) {
    // Past the last decorator, and at once for an empty list, the undecorated page is drawn and
    // the recursion stops.
    val decorator = decorators.getOrNull(index) ?: run {
        ModsPage()
        return
    }
    // With decorators [A, B] this composes A.Decorate { B.Decorate { ModsPage() } }; a decorator
    // that never calls its content hides the whole page.
    decorator.Decorate {
        DecoratedModsPage(decorators, index + 1)
    }
}

@Composable
private fun ModsPage() {
    // Local selection that starts at All; it is remembered only while the page stays composed.
    var activeCategory by remember { mutableStateOf(ModCategory.All) }

    // The tab strip and the grid are stacked with a fixed 19 dp gap.
    Column(verticalArrangement = Arrangement.spacedBy(19.dp)) {
        val configs = ConfigRegistry.modCardConfigs

        val revision = ConfigRegistry.revision // don't delete this. counts different from old counts -> recreate
        val hudRevision = HudManager.revision // don't delete this. counts different from old counts -> recreate
        val categoryRevision = ThirdPartyModCategories.revision // don't delete this. counts different from old counts -> recreate
        val favRevision = ModFavorites.revision // don't delete this. counts different from old counts -> recreate
        val hiddenRevision = ModHidden.revision // don't delete this. counts different from old counts -> recreate

        // Counts every category against every config in one pass per category. It is recomputed
        // only when the config list or one of the five revisions read above changes.
        val counts = remember(configs, revision, hudRevision, categoryRevision, favRevision, hiddenRevision) {
            ModCategory.entries.associateWith { category -> configs.count { category.holds(it) } }
        }

        // Hide a category tab only when it's empty AND not the active page
        val tabs = ModCategory.entries
            .filter { it == ModCategory.All || it.favoritesOnly || activeCategory == it || counts.getValue(it) > 0 }
            .map { StripTab(it, it.label, counts.getValue(it)) }
        // Selecting a tab only rewrites activeCategory, which recomposes ModsGrid with the new
        // category.
        TabStrip(
            tabs = tabs,
            selected = activeCategory,
            onSelect = { activeCategory = it },
            modifier = Modifier.padding(horizontal = PageGutter)
        )

        // ModsGrid is a ColumnScope extension so it can claim the remaining height with
        // weight(1f).
        ModsGrid(category = activeCategory)
    }
}

@Composable
fun ColumnScope.ModsGrid(category: ModCategory) {
    // These revision reads are the memo keys below; a bump in any store re-filters and re-sorts
    // the cards.
    val registryRevision = ConfigRegistry.revision
    val hudRevision = HudManager.revision
    val categoryRevision = ThirdPartyModCategories.revision
    val favoriteRevision = ModFavorites.revision
    val hiddenRevision = ModHidden.revision

    val orderRevision = ModOrder.revision
    // Selected sort id; only "enabled-first" and "disabled-first" need live toggle state.
    val sortMode = ModSortStore.selectedId
    // Cached enabled state of each mod card, only sampled for the state-based orders
    // (enabled-first / disabled-first).
    val enabledStates = remember { mutableStateMapOf<String, Boolean>() }
    // Decides both whether the sampling loop runs and whether toggle revisions re-sort the grid.
    val wantStateSort = sortMode == "enabled-first" || sortMode == "disabled-first"
    // Keys the state-sorted grid memo on the whole enabled-state map so it re-sorts only when the state
    // actually flips.
    val enabledStatesKey = if (wantStateSort) enabledStates.toMap() else null
    // The loop exists only while a state-based order is selected; switching away removes it from
    // composition and cancels it.
    if (wantStateSort) {
        // Polls every card's toggle every 250 ms and writes only changed values.
        LaunchedEffect(registryRevision) {
            // Ends only by cancellation, which delay raises when the effect leaves composition or
            // restarts.
            while (true) {
                ConfigRegistry.modCardConfigs.forEach { mod ->
                    val enabled = runCatching { mod.toggle?.isEnabled() }.getOrNull()
                    if (enabled != null && enabledStates[mod.id] != enabled) enabledStates[mod.id] = enabled
                }
                delay(STATE_SORT_POLL_MS)
            }
        }
    }
    // Only the state-based orders react to toggle changes.
    val typeRevision = ModCardTypes.revision
    // Outside the state-based orders this key stays 0, so flipping a mod does not reshuffle the
    // grid.
    val disabledRevision = if (wantStateSort) ModToggles.revision else 0
    // Read here but used only to regroup entries; it does not re-run the filter and sort.
    val collapseRevision = ModCardTypeCollapseStore.revision

    // Trimmed so a whitespace-only search counts as empty and shows every card of the category.
    val query = pageSearchQuery().trim()
    // Every key that can change which cards appear or in what order; enabledStatesKey is a plain
    // copy of the map, so only a real change in a sampled value makes it unequal.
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
        // Filters to the category, then to the search (skipped when the query is empty), then
        // sorts with the shared card comparator.
        ConfigRegistry.modCardConfigs
            .filter { category.holds(it) }
            .filter { query.isEmpty() || it.matchesFilter(query) }
            .sortedWith(modCardOrder())
    }
    // Checked before the favourites/hidden case, so a fruitless search inside Favorites shows the
    // search message rather than "No favorite mods".
    if (mods.isEmpty() && query.isNotEmpty()) {
        Box(modifier = Modifier.weight(1f).fillMaxSize(), contentAlignment = Alignment.Center) {
            EmptyState(
                title = translated("oneconfig.mods.empty.filter", "No mods match \"%s\"", query),
                icon = "filter",
            )
        }
        return
    }
    // Only the favourites and hidden categories get a message when empty; other empty categories
    // fall through to an empty grid.
    if (mods.isEmpty() && (category.favoritesOnly || category.hiddenOnly)) {
        Box(modifier = Modifier.weight(1f).fillMaxSize(), contentAlignment = Alignment.Center) {
            if (category.hiddenOnly) {
                EmptyState(
                    title = translated("oneconfig.mods.empty.hidden", "No hidden mods"),
                    icon = "eye-off",
                    text = translated("oneconfig.mods.empty.hidden.text", "Mods you hide from their card show up here."),
                )
            } else {
                EmptyState(
                    title = translated("oneconfig.mods.empty.favorites", "No favorite mods"),
                    icon = "star",
                    text = translated("oneconfig.mods.empty.favorites.text", "Star a mod on its card to keep it here."),
                )
            }
        }
        return
    }
    // Keyed on [collapseRevision] so folding / unfolding a section regroups the grid.
    val entries =
        remember(mods, collapseRevision) {
            // Collapsed types are passed as a predicate, so a collapsed section gets its header
            // entry while its cards stay out of the grid.
            buildModGridEntries(mods, ModCardTypeCollapseStore::isCollapsed)
        }
    // Drag moves edit this snapshot list in place; whenever entries is rebuilt, a new copy
    // replaces it and local moves are dropped.
    val mutableEntries = remember(entries) { entries.toMutableStateList() }
    // Scroll position is kept under the "mods" key so returning to the page restores it.
    val gridState = rememberRestorableLazyGridState("mods")
    val navigation = LocalShell.current.navigation
    val density = LocalDensity.current
    val windowSize = LocalWindowInfo.current.containerSize
    // Reset whenever the window size or the density changes.
    val animateItems by remember(windowSize, density) { mutableStateOf(false) }
    // Key of the card moved during the current drag; the drop commits it.
    val movedKey = remember { arrayOfNulls<Any>(1) }

    // The lambdas handle, in order: a move between indices, the drop, the range of allowed indices
    // (all of them), and a click on a card key, which opens that card.
    val reorderState =
        rememberGridReorderState(
            gridState,
            { from, to ->
                movedKey[0] = mutableEntries[from].key
                // Moves by remove then insert: from 2 to 5 on [a,b,c,d,e,f] gives [a,b,d,e,f] and
                // then [a,b,d,e,f,c].
                mutableEntries.add(to, mutableEntries.removeAt(from))
            },
            {
                // The card is found again by key because several moves may have happened during
                // one drag; if the list was rebuilt meanwhile and the key is gone, nothing is
                // committed.
                val index = mutableEntries.indexOfFirst { it.key == movedKey[0] }
                movedKey[0] = null
                if (index >= 0) commitDrop(mutableEntries, index)
            },
            { _ -> mutableEntries.indices },
            { key -> mutableEntries.cardData(key)?.let { openModCard(it, navigation) } },
            PageGutter,
        )
    // Favourite state at the dragged card's current position, while a card is dragged.
    val draggingIndex =
        reorderState.draggingKey?.let { key -> mutableEntries.indexOfFirst { it.key == key }.takeIf { it >= 0 } }
    // Null while no card is dragged; otherwise the favourite state of the section at the dragged
    // card's current slot.
    val ringFavorite = draggingIndex?.let { mutableEntries.modFavoriteAt(it, ModFavorites::isFavorite) }
    // When the entry list is replaced or the grid leaves composition, a stale moved key is
    // cleared, unless a drag is still running.
    DisposableEffect(mutableEntries) {
        onDispose {
            if (reorderState.draggingKey == null) movedKey[0] = null
        }
    }
    val reorderOverlay = reorderState.overlayKey != null
    val layout = LocalShell.current.layout
    // Tells the shell layout that the reorder overlay is up, and clears the flag on dispose so
    // leaving mid-drag does not leave it set.
    DisposableEffect(reorderOverlay) {
        layout.overlayActive = reorderOverlay
        onDispose { layout.overlayActive = false }
    }
    // Keeps the scroll position anchored when the favourites change.
    DisposableEffect(favoriteRevision) {
        // Re-requests the current first visible item and its offset, so reordering caused by a
        // favourite change does not shift the view.
        gridState.requestScrollToItem(gridState.firstVisibleItemIndex, gridState.firstVisibleItemScrollOffset)
        onDispose {}
    }
    val focusManager = LocalFocusManager.current

    // Clipping is dropped while the overlay is active, letting content draw past the grid's
    // bounds.
    ScrollContainer(
        gridState,
        Modifier
            .weight(1f)
            .then(if (reorderOverlay) Modifier else Modifier.clipToBounds())
            // Any press on the grid clears the focus.
            .pointerInput(focusManager) {
                // awaitFirstDown with requireUnconsumed = false also sees presses that cards
                // already consumed, and it consumes nothing itself, so card clicks still work.
                awaitEachGesture {
                    awaitFirstDown(requireUnconsumed = false)
                    focusManager.clearFocus()
                }
            }
            .reorderContainer(reorderState)
            .reorderAutoScroll(reorderState),
        PageGutter,
    ) {
        LazyVerticalGrid(
            columns = GridCells.Adaptive(modsGridMinWidth),
            state = gridState,
            modifier = Modifier.fillMaxSize(),
        ) {
            // Stable entry keys let Compose keep each card's state across reorders; headers span
            // the whole row, cards one cell.
            itemsIndexed(
                mutableEntries,
                key = { _, it -> it.key },
                span = { _, it -> if (it is ModGridEntry.Header) GridItemSpan(maxLineSpan) else GridItemSpan(1) },
            ) { index, entry ->
                val itemModifier = if (animateItems) Modifier.animateItem() else Modifier
                when (entry) {
                    is ModGridEntry.Header ->
                        ModTypeHeader(entry, itemModifier) { ModCardTypeCollapseStore.toggle(entry.type.id) }
                    is ModGridEntry.Card -> {
                        // Compared by key, so the flag follows the card whatever slot it currently
                        // occupies.
                        val dragging = reorderState.draggingKey == entry.key
                        // Fades the drop outline in over the dragged card and out again after the
                        // drop.
                        val dropOutlineAlpha = Motion.animateFloatAsState(if (dragging) 1f else 0f)
                        // While dragged, the outline shows the section it would drop into.
                        val favorite = if (dragging) ringFavorite == true else ModFavorites.isFavorite(entry.data.id)
                        // While the overlay is up, cards are built non-interactive: no click,
                        // context menu or controller shortcut.
                        ModCard(
                            entry.data,
                            itemModifier
                                .dropSlotOutline(favorite, remember(dropOutlineAlpha) { { dropOutlineAlpha.value } })
                                .reorderableItem(reorderState, entry.key, index),
                            interactive = reorderState.overlayKey == null,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws a type section header as a centred row between two dividers; a click flips that type's
 * collapsed state in ModCardTypeCollapseStore.
 */
@Composable
private fun ModTypeHeader(
    entry: ModGridEntry.Header,
    modifier: Modifier = Modifier,
    onToggle: () -> Unit,
) {
    val theme = LocalTheme.current
    val secondary = theme.textColorSecondary
    // Falls back to the raw title when it has no localized label.
    val title = entry.type.title.localizedLabel() ?: entry.type.title
    // Only keep the icon when it can actually be drawn
    val icon = remember(entry.type.icon) { entry.type.icon?.takeIf { it.canRenderIcon() } }
    SectionHeader(
        text = title,
        modifier = modifier,
        onToggle = onToggle,
        contentPadding = PaddingValues(0.dp),
        title = { _, _ ->
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Divider(Modifier.weight(1f))
                icon?.let { Icon(it, tint = secondary, modifier = Modifier.size(14.dp)) }
                Text(text = title, color = secondary, fontSize = 11.sp, fontWeight = FontWeight.Medium)
                // The card count shows only for a collapsed section with cards, e.g. "(3)".
                if (!entry.expanded && entry.cardCount > 0) {
                    Text(text = "(${entry.cardCount})", color = secondary, fontSize = 11.sp)
                }
                SectionChevron(entry.expanded)
                Divider(Modifier.weight(1f))
            }
        },
    )
}

/**
 * Drops null fields, then matches when any of title text, id, description or authors matches the
 * query.
 */
private fun ConfigData.matchesFilter(query: String): Boolean =
    listOfNotNull(title.asRenderText(), id, description, authors).any { searchMatches(it, query, 0) }

/**
 * Finds the first card entry whose mod id equals the given key; headers are skipped, and a miss
 * gives null.
 */
private fun List<ModGridEntry>.cardData(id: Any): ConfigData? = firstNotNullOfOrNull {
    (it as? ModGridEntry.Card)?.data?.takeIf { data -> data.id == id }
}

/**
 * Picks one way to open a mod, in order: the "hotwire" card goes to its own graph when the bridge
 * exists, then the mod's own onOpen, then a config route for OneConfig sources; otherwise nothing
 * happens.
 */
private fun openModCard(mod: ConfigData, navigation: ShellNavigation) {
    val onOpen = mod.onOpen
    if (mod.id == "hotwire" && HotwireBridge.instance != null) {
        navigation.navigate(HotwireGraph)
    } else if (onOpen != null) {
        onOpen()
    } else if (mod.source == ConfigSource.OC) {
        navigation.navigate(ModConfigRoute(mod.id))
    }
}

/**
 * Builds the card's context menu from a snapshot of favourite, hidden and toggle state taken now,
 * so labels reflect the state at the time the menu is built. Row order: open, favourite, hide,
 * enable/disable, optional HUD and reset rows, copy id, then contributed entries.
 */
private fun modCardMenu(mod: ConfigData, navigation: ShellNavigation): List<MenuEntry> {
    val toggle = mod.toggle
    val favorite = ModFavorites.isFavorite(mod.id)
    val hidden = ModHidden.isHidden(mod.id)
    val tree = ConfigRegistry.findTree(mod.id)
    // only OneConfig trees that aren't marked ui_only can be reset from here
    val resettable = mod.source == ConfigSource.OC && tree != null &&
        tree.getMetadata<Any?>("ui_only") != true
    // anything it draws on the hud, either as a provider or as a placed instance
    val hasHud = HudManager.providers().any { it.configId == mod.id } ||
        HudManager.instances().any { it.configId == mod.id }
    val contributed = ModCardMenuContributors.entriesFor(mod.id)
    val rows = mutableListOf<MenuEntry>()

    rows += MenuAction(
        label = "oneconfig.mods.menu.open".translated("Open settings"),
        onClick = { openModCard(mod, navigation) },
        icon = "settings",
        enabled = mod.onOpen != null || mod.source == ConfigSource.OC,
    )
    rows += MenuAction(
        label = if (favorite) "oneconfig.mods.menu.unfavorite".translated("Remove from favorites")
            else "oneconfig.mods.menu.favorite".translated("Add to favorites"),
        onClick = { ModFavorites.toggle(mod.id) },
        icon = if (favorite) "star-filled" else "star",
    )
    rows += MenuAction(
        label = if (hidden) "oneconfig.mods.menu.show".translated("Show mod")
            else "oneconfig.mods.menu.hide".translated("Hide mod"),
        onClick = { ModHidden.toggle(mod.id) },
        icon = if (hidden) "eye" else "eye-off",
    )
    if (toggle != null) {
        // Captured once; the row flips to the opposite of this value even if the mod changed while
        // the menu was open.
        val on = toggle.isEnabled()
        rows += MenuAction(
            label = if (on) "oneconfig.mods.menu.disable".translated("Disable")
                else "oneconfig.mods.menu.enable".translated("Enable"),
            onClick = {
                if (!on && toggle.needsSetup()) {
                    openModCard(mod, navigation)
                } else {
                    toggle.setEnabled(!on)
                    // Counts a user-made flip after every direct toggle change.
                    ModToggleFlips.count++
                }
            },
            icon = if (on) "x-circle" else "check-circle",
            enabled = toggle !is ReadOnlyModToggle,
            disabledReason = (toggle as? ReadOnlyModToggle)?.lockedReason?.ifBlank { null }
                ?: "oneconfig.mods.toggle.locked".translated(
                    "This mod is switched on and off somewhere else."),
        )
    }

    // One separator for the HUD/reset block, added only when at least one of those rows follows.
    if (hasHud || resettable) rows += MenuSeparator

    if (hasHud) {
        rows += MenuAction(
            label = "oneconfig.mods.menu.hud_editor".translated("Open HUD editor"),
            onClick = { HudManager.openEditor() },
            icon = "hud",
        )
    }
    // tree is known non-null here because resettable requires it.
    if (resettable) rows += MenuAction(
        label = "oneconfig.mods.menu.reset".translated("Reset to defaults"),
        onClick = { confirmReset(mod, tree) },
        icon = "refresh",
        danger = true,
    )

    rows += MenuSeparator
    rows += MenuAction(
        label = "oneconfig.mods.menu.copy_id".translated("Copy mod id"),
        onClick = { ClipboardHelper.setString(mod.id) },
        icon = "copy",
        shortcutHint = mod.id,
    )

    // entries other systems contributed for this mod
    if (contributed.isNotEmpty()) {
        rows += MenuSeparator
        rows += contributed
    }
    return rows
}

/**
 * Asks for confirmation, then resets the mod's whole tree to defaults, except the property that
 * backs the card's own on/off switch, and saves it.
 */
fun confirmReset(mod: ConfigData, tree: Tree) {
    // the card's own switch lives in this tree; keep it out of the reset
    val ownSwitch = (mod.toggle as? PropertyModToggle)?.property
    Confirm.ask(
        title = "oneconfig.mods.menu.reset.title".translated("Reset %s?", mod.title.asRenderText()),
        text = "oneconfig.mods.menu.reset.text".translated(
            "Every setting of this mod goes back to its default. This can't be undone."),
        confirmLabel = "oneconfig.mods.menu.reset.confirm".translated("Reset settings"),
        onConfirm = {
            resetTree(tree, identitySet().also { excluded ->
                if (ownSwitch != null) excluded += ownSwitch
            })
            // written at once: from the mods page no settings page is open to save it
            ConfigManager.active().save(tree)
        },
        icon = "refresh",
    )
}

/**
 * applies a drop at [index]: matches the card's favorite state to the section it landed in,
 * then, unless sorting is alphabetical, saves its group's new order as a custom order (see [ModOrder]).
 */
private fun commitDrop(entries: List<ModGridEntry>, index: Int) {
    // A drop that did not land on a card entry commits nothing.
    val card = entries.getOrNull(index) as? ModGridEntry.Card ?: return
    val dropped = card.data
    // the section the card now sits in decides whether it's a favorite
    if (entries.modFavoriteAt(index, ModFavorites::isFavorite) != ModFavorites.isFavorite(dropped.id))
        ModFavorites.toggle(dropped.id)
    if (ModSortStore.alphabetical) return // alphabetical sorting has no order to save
    // the ids of the cards in the drop's group, in grid order
    val slice = entries.slice(modGroupBounds(entries, index))
    val group = slice.filterIsInstance<ModGridEntry.Card>().map { it.data.id }
    // the current order of all mod cards
    val shown = ConfigRegistry.modCardConfigs.sortedWith(modCardOrder()).map { it.id }
    // For example, a group [b, a] against a shown order whose members filter to [a, b] differs, so
    // the new order is stored.
    val members = group.toSet()
    if (shown.filter(members::contains) == group) return // order unchanged, nothing to save
    ModOrder.reorder(group, shown)
    // Switches the sort to "custom" so the stored order is the one the grid shows next.
    ModSortStore.select("custom")
}

/** outline of the slot a dragged card would drop into */
@Composable
private fun Modifier.dropSlotOutline(favorite: Boolean, alpha: () -> Float): Modifier {
    val theme = LocalTheme.current
    val shape = theme.modCardShape
    // Favourite sections outline in the favourite colour, others in the secondary text colour.
    val color = if (favorite) theme.favoriteColor else theme.textColorSecondary
    // The alpha lambda is read inside the draw block, so the animation only redraws and never
    // rebuilds the cached outline.
    val draw = remember(shape, alpha, color) {
        { drawSpace: CacheDrawScope ->
            val outline = shape.createOutline(drawSpace.size, drawSpace.layoutDirection, drawSpace)
            drawSpace.onDrawWithContent {
                drawContent()
                // A 1 dp outline is drawn over the card's content.
                drawOutline(outline, color, alpha = alpha(), style = Stroke(1.dp.toPx()))
            }
        }
    }
    return drawWithCache(draw)
}

/**
 * Defaults to null; ModCard publishes enabled states into it only when an ancestor provides a map.
 */
private val LocalModEnabledStates: ProvidableCompositionLocal<MutableMap<String, Boolean>?> = staticCompositionLocalOf { null }

/**
 * Mod grid card: a 140 dp tall Card with preview and name footer, corner favourite/hide buttons
 * and a status ring. Its enabled state is local Compose state kept in step with the mod's toggle,
 * and interactive = false removes clicks, the context menu and the controller shortcut.
 */
@Composable fun ModCard(mod: org.melmevik.oneconfig.internal.ui.api.ConfigData, modifier: Modifier = Modifier, favorite: Boolean = ModFavorites.isFavorite(mod.id), hoverHint: Boolean = true, interactive: Boolean = true) {
  val interactionSource = remember { InteractionStateSource() }
  val footerInteractionSource = rememberInteractionSource()
  val theme = LocalTheme.current
  val revision = ModToggles.revision
  // The toggle object is fetched again whenever ModToggles.revision changes.
  val toggle = remember(mod, revision) { mod.toggle }
  val enabledState = rememberModEnabled(toggle)
  val enabledStates = LocalModEnabledStates.current
  // Publish this card's enabled state under the mod id.
  if (interactive && enabledStates != null) LaunchedEffect(mod.id, enabledState.value) {
    // Runs again whenever the enabled state changes, keeping the shared map current.
    enabledStates[mod.id] = enabledState.value
  }
  val locked = toggle is ReadOnlyModToggle
  // Read-only toggles are polled every 250 ms.
  if (toggle is ReadOnlyModToggle) LaunchedEffect(toggle) { while (true) { enabledState.value = toggle.isEnabled(); delay(ReadOnlyTogglePollMs) } }
  // Animated 0 to 1; it fades the footer from the neutral tint to the accent.
  val active = Motion.animateFloatAsState(if (enabledState.value) 1f else 0f)
  val insetFooter = theme.isPolyGlass
  val footerShape: Shape = concentric(theme.modCardShape, ModCardInsetFooterInset)
  val footerText = Motion.animateColorAsState(
    if (enabledState.value)
      if (insetFooter && theme.textColor.contrastRatio(accent) >= 3f) theme.textColor else theme.accentTextColor
    else theme.textColor.copy(alpha = 0.75f),
  )
  // The glow goes to half strength when on and to zero when off.
  val glowStrength = Motion.animateFloatAsState(if (enabledState.value) 0.5f else 0f)
  val navigation = LocalShell.current.navigation
  val open = remember(mod, navigation) { { openModCard(mod, navigation) } }
  // Three cases. If the mod is off and needs setup, its settings open. With no toggle, or a toggle
  // that isn't read-only, local state flips, the new value is written to the toggle and a flip is
  // counted. With a read-only toggle, the settings open.
  val flipSide: () -> Unit = remember(toggle, enabledState, open) { { if (toggle != null && !enabledState.value && toggle.needsSetup()) open() else if (toggle == null || toggle !is ReadOnlyModToggle) { enabledState.value = !enabledState.value; toggle?.setEnabled(enabledState.value); if (toggle != null) ModToggleFlips.count++ } else open() } }
  // A null click handler leaves the card body unclickable when the card is non-interactive.
  val card: (() -> Unit)? = if (interactive) remember(mod, navigation) { { openModCard(mod, navigation) } } else null
  // Interactive cards add key navigation, a context menu built only when opened, and a controller
  // Y shortcut that flips the mod. The shortcut is disabled when there is no toggle or the toggle
  // is locked.
  Card(onClick = card, label = mod.title.asRenderText(), modifier = modifier.fillMaxWidth().height(140.dp).then(if (interactive) { run { val controllerMenu = remember(mod, navigation) { { modCardMenu(mod, navigation) } }; Modifier
      .keyNavigable()
      .contextMenu(entries = controllerMenu)
      .controllerShortcut(ControllerButton.Y, if (enabledState.value) "oneconfig.controller.turn_off" else "oneconfig.controller.turn_on", fallback = if (enabledState.value) "Turn off" else "Turn on", enabled = toggle != null && !locked, onPress = flipSide) } } else Modifier), interactionSource = interactionSource) {
    val hovered by interactionSource.collectIsHoveredAsState()
    ModCardContent(insetFooter, theme, glowStrength, footerShape, toggle, interactive, locked, mod, flipSide, footerInteractionSource, active, enabledState, footerText, favorite, interactionSource, hoverHint)
    // A half-alpha accent border traced with the card shape marks hover on interactive cards with
    // hover hints enabled.
    if (interactive && hoverHint && hovered) Box(modifier = Modifier.matchParentSize().border(1.dp, accent.copy(alpha = 0.5f), theme.modCardShape))
  }
}

/**
 * Corner star that adds or removes the mod from favourites, with a glow fading in while
 * favourited.
 */
@Composable
private fun FavoriteStar(
    mod: ConfigData,
    favorite: Boolean,
    cardInteractions: InteractionStateSource,
    hoverHint: Boolean,
    interactive: Boolean,
    modifier: Modifier = Modifier,
) {
    val theme = localTheme.current
    val cardHovered = cardInteractions.hovered
    val color by Motion.animateColorAsState(if (favorite) theme.favoriteColor else theme.textColor)
    // Drives the glow alpha, which the draw cache reads at draw time.
    val glowState = Motion.animateFloatAsState(if (favorite) 1f else 0f)
    val glowColor = theme.favoriteColor
    val icon = if (favorite) "star-filled" else "star"
    val label = if (favorite)
        translated("oneconfig.mods.menu.unfavorite", "Remove from favorites")
    else
        translated("oneconfig.mods.menu.favorite", "Add to favorites")
    // An unfavorited star shows only on card hover (when hoverHint is set); a favorite stays visible.
    CardCornerToggle(
        modifier = modifier.drawWithCache { drawFavoriteStarGlow(glowColor, glowState) },
        icon = icon,
        label = label,
        color = color,
        shown = favorite || (hoverHint && cardHovered),
        shape = cardCornerShape(),
        emphasized = favorite,
        interactive = interactive,
    ) { ModFavorites.toggle(mod.id) }
}

/** Eye toggle that hides/un-hides the mod; visible only on card hover, or persistently when the
 *  mod is already hidden (a lit icon so it can be spotted/un-hidden). */
@Composable
private fun HideToggle(
    mod: ConfigData,
    cardInteractions: InteractionStateSource,
    interactive: Boolean,
    modifier: Modifier = Modifier,
) {
    val hidden = ModHidden.isHidden(mod.id)
    val cardHovered = cardInteractions.hovered
    // Unlike the star, this ignores hoverHint: hovering the card always shows the eye.
    val color = localTheme.current.textColor
    // Visible on card hover, or always while the mod is hidden so the toggle can be spotted.
    val shown = hidden || cardHovered
    CardCornerToggle(
        modifier = modifier,
        icon = if (hidden) "eye-off" else "eye",
        label = if (hidden)
            translated("oneconfig.mods.menu.show", "Show mod")
        else
            translated("oneconfig.mods.menu.hide", "Hide mod"),
        color = color,
        shown = shown,
        emphasized = hidden,
        interactive = interactive,
    ) { ModHidden.toggle(mod.id) }
}

// Small toggle shown in a card corner; without interaction it renders as a plain icon.
@Composable
private fun CardCornerToggle(
    icon: String,
    label: String,
    color: Color,
    shown: Boolean,
    emphasized: Boolean,
    interactive: Boolean,
    modifier: Modifier = Modifier,
    shape: Shape = IconButtonDefaults.shape(IconButtonStyle.Ghost),
    onClick: () -> Unit,
) {
    // Its own interaction source, so hovering the button itself brightens it to full alpha.
    val interaction = remember { InteractionStateSource() }
    val hovered = interaction.hovered
    // 1 when emphasised or hovered, otherwise 0.6.
    val emphasis by Motion.animateFloatAsState(if (emphasized || hovered) 1f else CardToggleHintAlpha)
    // Both the plain icon and the button share this modifier: fixed size, hidden until hover
    // unless shown, no focus, and the emphasis alpha applied in the graphics layer.
    val fadeMod = modifier
        .size(CardToggleSize)
        .hiddenUntilHover(shown)
        .focusProperties {
            canFocus = false
        }
        .graphicsLayer { alpha = emphasis }

    // Non-interactive cards get a plain icon with the same look and no click handling.
    if (!interactive) {
        Box(modifier = fadeMod, contentAlignment = Alignment.Center) {
            Icon(
                icon,
                color,
                Modifier.size(CardToggleIconSize),
            )
        }
        return
    }

    // The label serves as the content description; the tooltip is turned off.
    IconButton(
        icon = icon,
        contentDescription = label,
        onClick = onClick,
        modifier = fadeMod,
        size = ControlSize.Large,
        tooltip = null,
        tint = color,
        interactionSource = interaction,
        shape = shape,
    )
}

// Outer corner follows the card radius minus the inset; the other corners use the button
// radius, capped at a quarter of the toggle size. Falls back to the ghost button shape.
@Composable
private fun cardCornerShape(): Shape {
    // Example: card radius 12 dp and button radius 8 dp give a corner radius of min(8, 24 / 4) = 6
    // dp and an outer corner of 12 − 4 = 8 dp. A card radius of 8 dp would give 4 dp, raised to 6
    // dp.
    val theme = LocalTheme.current
    val ghost = IconButtonDefaults.shape(IconButtonStyle.Ghost)
    val cardR = theme.modCardShape.cornerRadiusOrNull() ?: return ghost
    val btnR = theme.buttonShape.cornerRadiusOrNull() ?: return ghost
    val radius = minOf(btnR, CardToggleSize / 4)
    val carrier = (cardR - CardToggleInset).coerceAtLeast(radius)
    return remember(carrier, radius) {
        RoundedCornerShape(carrier, radius, radius, radius)
    }
}

/**
 * Status indicator in the card's top-right corner. A locked toggle shows a lock icon, in the
 * accent colour when on and in faded text colour when off. Otherwise a gradient ring with a
 * centred dot is drawn, with a glow only when the mod has a toggle.
 */
@Composable
private fun ModCardToggleContent(
    locked: Boolean,
    theme: UITheme,
    enabled: MutableState<Boolean>,
    toggle: ModToggle?,
) = if (locked) {
    Icon(
        "lock",
        if (enabled.value) accent else theme.textColor.copy(alpha = 0.6f),
        Modifier.size(ModCardToggleRing)
    )
} else {
    Box(Modifier.size(ModCardToggleRing), contentAlignment = Alignment.Center) {
        // With a toggle the ring runs from the darkened accent to the darkened accent end; without
        // one it is a flat half-alpha grey, since ringEnd then equals ringStart.
        val ringStart =
            toggle?.let { lerp(accent, ModCardToggleRingShade, ModCardToggleRingDarken) }
                ?: ModCardToggleUnavailable.copy(alpha = 0.5f)
        val ringEnd = toggle?.let { lerp(accentEnd, ModCardToggleRingShade, ModCardToggleRingDarken) }
            ?: ringStart
        val ringMain = lerp(ringStart, ringEnd, 0.5f)

        // Rebuilds the draw lambda only when the colours, theme or toggle change; accent and
        // accentEnd are read inside without being keys.
        val ringDraw: CacheDrawScope.() -> DrawResult = remember(
            ringMain,
            theme,
            ringStart,
            ringEnd,
            toggle,
        ) {
            {
                val ringGlowPx = (ModCardToggleRing / 2 + ModCardToggleGlow).toPx()
                // Where the ring's edge falls in the glow's 0..1 range: a 12 dp box gives 6 / 11 ≈
                // 0.545.
                val ringRatio = size.minDimension / 2 / ringGlowPx
                val dotSizePx = ModCardToggleDot.toPx()

                // The glow starts at the ring's edge and fades out towards the glow radius
                val gradientColors = arrayOf(
                    ringRatio to ringMain.copy(alpha = 0.41f),
                    ringRatio + (1 - ringRatio) * 0.4f to ringMain.copy(alpha = 0.25f),
                    ringRatio + (1 - ringRatio) * 0.8f to ringMain.copy(alpha = 0.09f),
                    1f to Color.Transparent,
                )
                val enabledGlow = Brush.radialGradient(
                    colorStops = gradientColors,
                    center = size.center,
                    radius = ringGlowPx,
                )

                val ringSizePx = size.minDimension
                // Centring inset for the dot, e.g. (12 − 6) / 2 = 3 dp.
                val dotStart = (ringSizePx - dotSizePx) / 2

                // Both shapes come from the theme's circle shape, so a theme can change the ring's
                // form.
                val ringOutline = theme.circleShape.createOutline(size, layoutDirection, this)
                val dotOutline = theme.circleShape.createOutline(
                    Size(dotSizePx, dotSizePx),
                    layoutDirection,
                    this,
                )
                // The ring gradient runs diagonally across the whole box; the dot gradient spans
                // only the dot.
                val ringGradient = Brush.linearGradient(
                    colors = listOf(ringStart, ringEnd),
                    start = Offset(0f, 0f),
                    end = Offset(size.width, size.height),
                )
                val dotGradient = Brush.linearGradient(
                    colors = listOf(accent, accentEnd),
                    start = Offset(0f, 0f),
                    end = Offset(dotSizePx, dotSizePx),
                )

                onDrawBehind {
                    drawModCardDot(
                        toggle,
                        enabledGlow,
                        ringGlowPx,
                        ringOutline,
                        ringGradient,
                        dotStart,
                        dotOutline,
                        dotGradient,
                        ModCardToggleUnavailable,
                    )
                }
            }
        }
        // The ring draws in a box that fills the 12 dp indicator; the 11 dp glow radius reaches
        // past its edges.
        Box(Modifier.fillMaxSize().drawWithCache(ringDraw))
    }
}

/** Content of a mod card: the preview area above the name footer, with the favourite/hide buttons and
 *  the toggle overlaid on top. */
@Composable
private fun BoxScope.ModCardContent(insetFooter: Boolean, theme: UITheme, glowStrength: State<Float>, insetFooterShape: Shape, toggle: ModToggle?, interactive: Boolean, locked: Boolean, mod: ConfigData, flip: () -> Unit, footerInteractions: MutableInteractionSource, footerAccent: State<Float>, enabled: MutableState<Boolean>, footerTextColor: State<Color>, favorite: Boolean, interactionSource: InteractionStateSource, hoverHint: Boolean) {
  Column(Modifier.fillMaxSize()) {
    // Preview, else the icon, else the title.
    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
      // While the shell is warming, previews are skipped and the icon or title is shown instead.
      val warming = LocalShell.current.warming
      val preview = if (warming) null else mod.preview
      // An icon that can't be drawn is treated as absent, so the title is shown.
      val icon = remember(mod.icon) { mod.icon?.takeIf { it.canRenderIcon() } }
      when {
        // The preview composable receives a padded full-size modifier.
        preview != null -> preview(Modifier.fillMaxSize().padding(horizontal = 12.dp, vertical = 8.dp))
        icon != null -> Icon(icon, tint = theme.textColor, modifier = Modifier.size(48.dp))
        else -> Text(
          remember(mod.title) { mod.title.asRenderText() },
          style = theme.typography.titleSmall.copy(fontSize = 18.sp),
          color = theme.textColor,
          modifier = Modifier.padding(horizontal = 12.dp),
        )
      }
    }
    // Footer band; the inset variant is a padded glass pill clipped to [insetFooterShape].
    val insetModifier = if (insetFooter) Modifier
      .padding(start = 5.dp, end = 5.dp, bottom = 5.dp)
      .glassHover(insetFooterShape, 0.75.dp)
      .liquidGlass(insetFooterShape)
      .clip(insetFooterShape)
    else Modifier
    // Neutral tint and accent cross-fade: at footerAccent 0.5 the tint alpha is 0.04 and the
    // accent brush is at half alpha.
    val footerModifier = insetModifier
      .fillMaxWidth()
      .heightIn(min = ModCardFooterHeight)
      .background(theme.textColor.copy(alpha = 0.08f * (1f - footerAccent.value)))
      .background(accentBrush, alpha = footerAccent.value)
      .accentSheen(alpha = footerAccent.value)
    // A toggleable card's footer is a button — a click flips the mod. Read-only/locked cards stay a
    // plain label (nothing to press).
    val toggleModifier = if (toggle != null && interactive && !locked) Modifier
      .focusProperties { canFocus = false }
      .oneConfigClickable(
        label = mod.title.asRenderText(),
        role = A11yRole.Switch,
        enabled = true,
        interactionSource = footerInteractions,
        onClick = flip,
      ) else Modifier
    // The click and semantics modifier wraps the whole footer before the inner padding, so the
    // full band reacts.
    Box(footerModifier.then(toggleModifier).padding(horizontal = 8.dp, vertical = 2.dp), contentAlignment = Alignment.Center) {
      Text(
        mod.title,
        color = footerTextColor.value,
        fontSize = ModCardNameSize,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth(),
        lineHeight = 16.sp,
      )
    }
  }
  // Interior vignette, only with shadows enabled and not on the inset footer.
  if (LocalTheme.current.shadowEnabled && !insetFooter) {
    val textColor = theme.textColor
    // The vignette tint reaches 0.2 × glowStrength at the edge, i.e. 0.1 for an enabled card, and
    // 0 when off.
    Box(Modifier.fillMaxSize().drawWithCache {
      val vignette = Brush.radialGradient(
        listOf(Color.Transparent, textColor.copy(alpha = 0.2f * glowStrength.value)),
        radius = maxOf(size.width, size.height),
      )
      onDrawBehind { drawRect(vignette) }
    })
  }
  // Top-left: the favourite star and the hide toggle side by side.
  Row(modifier = Modifier.padding(CardToggleInset), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
    // The star and the eye share the card's interaction source so both react to hovering anywhere
    // on the card.
    FavoriteStar(mod, favorite, interactionSource, hoverHint, interactive)
    HideToggle(mod, interactionSource, interactive)
  }
  // Top-right: the on/off toggle, with a hover tooltip saying whether and where the mod can be toggled.
  Box(Modifier.align(Alignment.TopEnd).padding(11.dp), contentAlignment = Alignment.TopStart) {
    // Tooltip text: a read-only toggle's non-blank lockedReason, else a fixed text per case
    // (locked, toggleable, no toggle).
    val help = when {
      toggle is ReadOnlyModToggle -> toggle.lockedReason?.takeIf { it.isNotBlank() }
        ?: "oneconfig.mods.toggle.locked".translated("This mod is switched on and off somewhere else.")
      toggle != null -> "oneconfig.mods.toggle.available".translated("This mod can be toggled on and off.")
      else -> "oneconfig.mods.toggle.unavailable".translated("This mod doesn't support being toggled.")
    }
    // The tooltip wraps only the indicator, not the whole corner box.
    TooltipBox(text = help, placement = TooltipPlacement.AboveCenter) {
      ModCardToggleContent(locked, theme, enabled, toggle)
    }
  }
}


// Radial glow behind the favorite star: fades out from the icon's edge to the glow radius,
// drawn only while the glow animation is above zero.
private fun CacheDrawScope.drawFavoriteStarGlow(glowColor: Color, glow: State<Float>): DrawResult {
    // Glow radius is half the icon plus the glow extent: 9 + 5 = 14 dp.
    val radius = (CardToggleIconSize / 2 + ModCardToggleGlow).toPx()
    val inner = (CardToggleIconSize / 2).toPx() / radius * FavoriteGlowCore
    val brush = Brush.radialGradient(
        inner to glowColor.copy(alpha = 0.41f),
        inner + (1f - inner) * 0.4f to glowColor.copy(alpha = 0.25f),
        inner + (1f - inner) * 0.8f to glowColor.copy(alpha = 0.09f),
        1f to Color.Transparent,
        center = size.center,
        radius = radius,
    )
    return onDrawBehind {
        // The animated value is applied as alpha at draw time, and nothing is drawn at zero.
        if (glow.value > 0f) drawCircle(brush, radius, alpha = glow.value)
    }
}

// The corner toggles are never focus targets.
private fun FocusProperties.disableCardCornerToggleFocus() {
    // Clears the focus capability on the receiver's focus properties.
    canFocus = false
}

private fun GraphicsLayerScope.applyCardCornerToggleEmphasis(emphasis: State<Float>) {
    // Sets the layer's alpha from the state each time the layer block runs.
    alpha = emphasis.value
}

/**
 * Dashed drop outline: an 8% fill plus a 1.5 dp stroke with 6 dp dashes and 4 dp gaps, both scaled
 * by the alpha lambda and drawn behind content; at alpha 0 nothing is drawn.
 */
private fun Modifier.dropSlotOutline(shape: Shape, alpha: () -> Float, color: Color = accent): Modifier = drawWithCache {
    val outline = shape.createOutline(size, layoutDirection, this)
    val dash = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 4.dp.toPx()))
    val stroke = Stroke(1.5.dp.toPx(), pathEffect = dash)
    onDrawBehind {
        val a = alpha()
        if (a == 0f) return@onDrawBehind
        drawOutline(outline, color.copy(alpha = 0.08f * a))
        drawOutline(outline, color.copy(alpha = 0.60f * a), style = stroke)
    }
}


/**
 * Toggles the mod, or calls [open] instead when enabling a mod that still needs setup.
 */
private fun toggleModCard(toggle: ModToggle?, open: () -> Unit, enabled: MutableState<Boolean>) {
    // Without a toggle nothing happens.
    if (toggle != null) {
        if (!enabled.value && toggle.needsSetup()) {
            open()
        } else {
            // Writes the opposite value, then reads it back from the toggle, so local state shows
            // what the toggle reports after the write.
            toggle.isEnabled = !enabled.value
            enabled.value = toggle.isEnabled
        }
    }
}

private fun Modifier.modCardVignette(vignetteColor: Color, glowStrength: State<Float>): Modifier {
    // a soft vignette over the whole card, plus an accent glow along its bottom edge
    return drawWithCache {
        // A faint tint that grows from transparent at the centre to 8% near 0.9 of the shorter
        // side.
        val vignette = Brush.radialGradient(
            colors = listOf(
                vignetteColor.copy(alpha = 0f),
                vignetteColor.copy(alpha = 0.04f),
                vignetteColor.copy(alpha = 0.08f),
            ),
            center = size.center,
            radius = size.minDimension * 0.9f
        )
        // For a 140 dp card the glow band covers the bottom 50 dp, from 90 dp down to the edge.
        val glowHeight = ModCardGlowHeight.toPx().coerceAtMost(size.height)
        val glowTop = size.height - glowHeight
        val uiLeft = Offset.Zero
        val uiRight = Offset(size.width, 0f)
        val alphaTop = Offset(0f, glowTop)
        val alphaBottom = Offset(0f, size.height)

        val accentGradient = LinearGradientShader(uiLeft, uiRight, listOf(accent, accentEnd))
        // The vertical mask rises from 0 alpha at the band's top to 0.2 at 40% and 0.4 at the
        // bottom.
        val tranparencyGradient = LinearGradientShader(
            alphaTop,
            alphaBottom,
            colors = listOf(accent.copy(alpha = 0f), accent.copy(alpha = 0.20f), accent.copy(alpha = 0.40f)),
            colorStops = listOf(0f, 0.4f, 1f)
        )

        // the horizontal accent gradient, masked by the vertical alpha gradient
        val glow = ShaderBrush(CompositeShader(accentGradient, tranparencyGradient, BlendMode.DstIn))

        onDrawBehind {
            drawRect(vignette)
            // The band's strength follows glowStrength, read at draw time.
            drawRect(
                brush = glow,
                topLeft = Offset(0f, glowTop),
                size = Size(size.width, glowHeight),
                alpha = glowStrength.value,
            )
        }
    }
}

/**
 * Draws the card's status dot inside its ring, with a glow behind it when the mod has a toggle.
 */
private fun DrawScope.drawModCardDot(
    toggle: ModToggle?,
    glow: Brush,
    glowRadius: Float,
    ringOutline: Outline,
    ringBrush: Brush,
    dotInset: Float,
    dotOutline: Outline,
    dotBrush: Brush,
    dot: Color,
) {
    if (toggle != null) {
        // Only cards with a toggle get the glow, a circle of glowRadius centred in the box.
        drawCircle(brush = glow, radius = glowRadius)
    }
    drawOutline(ringOutline, ringBrush)
    // The dot outline is built at the origin, so it is shifted by the inset to sit centred in the
    // ring.
    translate(dotInset, dotInset) {
        if (toggle != null) {
            drawOutline(dotOutline, dotBrush)
        } else {
            // A mod without a toggle gets a flat dot in the given colour instead of the accent
            // gradient.
            drawOutline(dotOutline, dot)
        }
    }
}

/**
 * Removes the receiver from focus traversal.
 */
private fun Modifier.modCardFocus(): Modifier = focusProperties {
    canFocus = false
}
