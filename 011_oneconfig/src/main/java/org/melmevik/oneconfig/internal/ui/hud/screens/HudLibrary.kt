package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.ControlStyle
import org.melmevik.design.ui.components.Text
import org.melmevik.design.ui.components.TextButton
import org.melmevik.design.ui.components.themedSurface
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudGroups
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.api.hud.v1.HudPreset
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.hud.components.HudPresetPart
import org.melmevik.oneconfig.internal.ui.hud.components.HudPreviewCache
import org.melmevik.oneconfig.internal.ui.hud.components.HudPreviewState
import org.melmevik.oneconfig.internal.ui.hud.components.drawHudPreview
import org.melmevik.oneconfig.internal.ui.hud.components.rememberPreviewRefresh
import org.melmevik.oneconfig.internal.ui.hud.getLibraryConfigId
import org.melmevik.oneconfig.internal.ui.hud.libraryHudProviders
import org.melmevik.oneconfig.internal.ui.hud.modNameFor

/** Offset, in GUI pixels, of a HUD added from the library from the last one added from the same entry. */
private const val LIBRARY_PICK_OFFSET = 8f

/** Gap, in GUI pixels, between the members of a preset as they are placed. */
private const val PRESET_GAP = 2f

/** The largest preview of one HUD in a library card. */
private val PREVIEW_MAX = DpSize(150.dp, 64.dp)

private val CARD_PADDING = 8.dp
private val CARD_LABEL = 20.dp
private val CARD_MIN_WIDTH = 160.dp
private val CARD_GAP = 8.dp
private val HEADER_HEIGHT = 28.dp
private val SECTION_GAP = 12.dp

/**
 * The HUD library's state, shared by what opens it (the editor's bar, the island) and its list: whether it shows, its
 * filter, the mod section it should scroll to ([pendingLibraryScroll], a mod id), the mod (or "other") the player
 * picked in its sidebar, and the HUD last added from each HUD class. It outlives the editor; [reset] clears it when
 * the editor closes.
 */
object HudLibraryState {
    val libraryVisible: MutableState<Boolean> = mutableStateOf(false)
    val libraryFilter: MutableState<LibraryFilter> = mutableStateOf(LibraryFilter.All)
    val pendingLibraryScroll: MutableState<String?> = mutableStateOf(null)
    val libraryModIntent: MutableState<String?> = mutableStateOf(null)
    val libraryOtherIntent: MutableState<Boolean> = mutableStateOf(false)
    val lastLibraryPicks: HashMap<Class<*>, Hud> = HashMap()

    fun reset() {
        libraryVisible.value = false
        libraryFilter.value = LibraryFilter.All
        pendingLibraryScroll.value = null
        libraryModIntent.value = null
        libraryOtherIntent.value = false
        lastLibraryPicks.clear()
        HudPreviewCache.releaseAll()
    }
}

/** Opens the HUD library (at the section of the mod [modId], when given); with [filter] OnScreen, at the HUDs on screen. */
fun openHudLibrary(modId: String? = null, filter: LibraryFilter = LibraryFilter.All) {
    HudLibraryState.libraryFilter.value = filter
    HudLibraryState.libraryModIntent.value = modId
    HudLibraryState.pendingLibraryScroll.value = modId
    HudLibraryState.libraryVisible.value = true
}

/** The editor's selection ([HudDesignSession.activeSelection]) as the set the library's actions set. */
internal val studioSelection: MutableState<Set<Hud>> = object : MutableState<Set<Hud>> {
    override var value: Set<Hud>
        get() = HudDesignSession.activeSelection.toSet()
        set(huds) {
            val list = huds.toList()
            HudDesignSession.activeSelection = list
            HudDesignSession.activeGroup = groupOf(list)
        }

    override fun component1(): Set<Hud> = value
    override fun component2(): (Set<Hud>) -> Unit = { value = it }
}

/** [addOrSelectFromLibrary] and [addPresetFromLibrary] close the library the same way. */
private fun closeLibrary(
    libraryVisible: MutableState<Boolean>,
    pendingLibraryScroll: MutableState<String?>,
    libraryModIntent: MutableState<String?>,
    libraryOtherIntent: MutableState<Boolean>,
    panelOpen: MutableState<Boolean>,
) {
    libraryVisible.value = false
    pendingLibraryScroll.value = null
    libraryModIntent.value = null
    libraryOtherIntent.value = false
    panelOpen.value = false
}

/** A new HUD made from [provider] (a HUD of its class with its options), outside any group; null when it can't be. */
private fun newHudFrom(provider: Hud): Hud? {
    val hud = HudManager.duplicate(provider) ?: return null
    Snapshot.withMutableSnapshot {
        hud.groupPath = ""
        hud.groupBackground = ""
        hud.locked = false
    }
    return hud
}

/**
 * A library entry was picked. With the On screen filter the entry is a HUD on screen: it is selected. Otherwise a new
 * HUD of the entry's class is added: beside the one last added from that class while it is still on screen, else in
 * the middle of the screen (below the launcher when the launcher shows and [launcherBounds]`[0]`, in GUI pixels, would
 * cover it); it is saved and selected. Either way the library closes.
 */
internal fun addOrSelectFromLibrary(
    lastLibraryPicks: HashMap<Class<*>, Hud>,
    libraryFilter: MutableState<LibraryFilter>,
    selectedHuds: MutableState<Set<Hud>>,
    libraryVisible: MutableState<Boolean>,
    pendingLibraryScroll: MutableState<String?>,
    libraryModIntent: MutableState<String?>,
    libraryOtherIntent: MutableState<Boolean>,
    showLauncher: Boolean,
    launcherBounds: Array<Rect>,
    panelOpen: MutableState<Boolean>,
    hud: Hud,
) {
    if (libraryFilter.value == LibraryFilter.OnScreen && HudManager.activeInstances.any { it === hud }) {
        selectedHuds.value = setOf(hud)
        closeLibrary(libraryVisible, pendingLibraryScroll, libraryModIntent, libraryOtherIntent, panelOpen)
        return
    }
    val added = newHudFrom(hud) ?: return
    val w = hud.scaledWidth
    val h = hud.scaledHeight
    val last = lastLibraryPicks[hud.javaClass]?.takeIf { l -> HudManager.activeInstances.any { it === l } }
    var x: Float
    var y: Float
    if (last != null) {
        x = last.x + LIBRARY_PICK_OFFSET
        y = last.y + LIBRARY_PICK_OFFSET
    } else {
        x = (HudManager.guiScreenWidth - w) / 2f
        y = (HudManager.guiScreenHeight - h) / 2f
        val launcher = launcherBounds.firstOrNull()
        if (showLauncher && launcher != null && launcher.overlaps(Rect(x, y, x + w, y + h))) y = launcher.bottom + LIBRARY_PICK_OFFSET
    }
    x = x.coerceIn(0f, (HudManager.guiScreenWidth - w).coerceAtLeast(0f))
    y = y.coerceIn(0f, (HudManager.guiScreenHeight - h).coerceAtLeast(0f))
    Snapshot.withMutableSnapshot { added.setAbsolutePosition(x, y) }
    added.save()
    lastLibraryPicks[hud.javaClass] = added
    libraryFilter.value = LibraryFilter.All
    selectedHuds.value = setOf(added)
    closeLibrary(libraryVisible, pendingLibraryScroll, libraryModIntent, libraryOtherIntent, panelOpen)
}

/**
 * Adds a group made from the preset [definition]: a new HUD of each member class, each where [placement] puts it, in a
 * group of their own named after the preset; they are saved and the group is selected, and the library closes.
 * Nothing happens when a member class has no registered HUD.
 */
internal fun addPresetFromLibrary(
    selectedHuds: MutableState<Set<Hud>>,
    panelOpen: MutableState<Boolean>,
    libraryVisible: MutableState<Boolean>,
    pendingLibraryScroll: MutableState<String?>,
    libraryModIntent: MutableState<String?>,
    libraryOtherIntent: MutableState<Boolean>,
    libraryFilter: MutableState<LibraryFilter>,
    definition: HudPreset,
    placement: (Hud) -> Pair<Float, Float>,
) {
    if (!HudGroups.canAdd(definition)) return
    val added = definition.members.mapNotNull { type -> HudManager.getProvider(type)?.let(::newHudFrom) }
    if (added.isEmpty()) return
    val base = definition.id.replace('/', '_')
    var path = base
    var n = 2
    while (HudManager.activeInstances.any { it !in added && HudGroups.isWithin(it.groupPath, path) }) path = "$base-${n++}"
    Snapshot.withMutableSnapshot {
        for (hud in added) {
            val (x, y) = placement(hud)
            hud.setAbsolutePosition(x, y)
            hud.groupPath = path
        }
    }
    HudGroups.setName(path, definition.name)
    added.forEach { it.save() }
    libraryFilter.value = LibraryFilter.All
    selectedHuds.value = added.toSet()
    closeLibrary(libraryVisible, pendingLibraryScroll, libraryModIntent, libraryOtherIntent, panelOpen)
}

/**
 * Function reference that forwards a library preset and its placement function, together with the
 * captured screen state, to [addPresetFromLibrary].
 */
private class AddPresetFromLibraryReference(
    private val selectedHuds: MutableState<Set<Hud>>,
    private val panelOpen: MutableState<Boolean>,
    private val libraryVisible: MutableState<Boolean>,
    private val pendingLibraryScroll: MutableState<String?>,
    private val libraryModIntent: MutableState<String?>,
    private val libraryOtherIntent: MutableState<Boolean>,
    private val libraryFilter: MutableState<LibraryFilter>,
) : (HudPreset, (Hud) -> Pair<Float, Float>) -> Unit {
    /**
     * Arguments are positional, so the captured states, then the preset and the placement
     * function, must stay in the order addPresetFromLibrary declares its parameters.
     */
    override fun invoke(
        src: HudPreset,
        position: (Hud) -> Pair<Float, Float>,
    ) = addPresetFromLibrary(
        selectedHuds, panelOpen, libraryVisible, pendingLibraryScroll, libraryModIntent,
        libraryOtherIntent, libraryFilter, src, position,
    )
}

/** Offsets (px) of the library list's items from its top, and the height of all of them. */
internal class HudLibraryScrollMetrics(val itemOffsets: List<Int>, val contentHeight: Int)

/** The key of the library section of the mod with this id (null: the section of HUDs of no mod). */
internal fun String?.librarySectionKey(): String = this ?: "\u0000other"

/**
 * The library's sections, one per mod in the order of their names: with [LibraryFilter.All] the HUDs the mods offer
 * and the presets that can be added; with [LibraryFilter.OnScreen] the HUDs on screen.
 */
internal fun librarySections(filter: LibraryFilter): List<HudLibrarySection> {
    val entries: List<Pair<String?, HudLibraryEntry>> = when (filter) {
        LibraryFilter.All -> libraryHudProviders().map { it.configId to HudLibraryEntry.Single(it) } +
            HudGroups.presets().filter(HudGroups::canAdd).map { preset ->
                preset.getLibraryConfigId() to HudLibraryEntry.Preset(preset, preset.members.mapNotNull(HudManager::getProvider))
            }
        LibraryFilter.OnScreen -> HudManager.activeInstances.map { it.configId to HudLibraryEntry.Single(it) }
    }
    return entries.groupBy({ it.first }, { it.second }).map { (modId, list) ->
        HudLibrarySection(modId, modId?.let { modNameFor(it) ?: it } ?: translated("oneconfig.hud.library.other", "Other"), list)
    }.sortedWith(compareBy({ it.modId == null }, { it.title.lowercase() }))
}

/** The HUDs an entry shows. */
private fun HudLibraryEntry.huds(): List<Hud> = when (this) {
    is HudLibraryEntry.Single -> listOf(hud)
    is HudLibraryEntry.Preset -> members
}

/** Where the parts of [entry] stand in its card's preview, at their GUI size (members of a preset one under another). */
private fun previewGeometry(entry: HudLibraryEntry, previews: Map<Hud, HudPreviewState>): HudPreviewGeometry {
    val parts = ArrayList<HudPresetPart>()
    var y = 0f
    var w = 0f
    for (hud in entry.huds()) {
        val state = previews[hud] ?: continue
        parts += HudPresetPart(state, 0f, y, 1f)
        y += state.height + PRESET_GAP
        w = maxOf(w, state.width)
    }
    val h = (y - PRESET_GAP).coerceAtLeast(1f)
    w = w.coerceAtLeast(1f)
    val scale = minOf(2f, PREVIEW_MAX.width.value / w, PREVIEW_MAX.height.value / h)
    val size = DpSize((w * scale).dp, (h * scale).dp)
    val card = DpSize(
        maxOf(size.width, CARD_MIN_WIDTH) + CARD_PADDING * 2,
        size.height + CARD_PADDING * 2 + CARD_LABEL,
    )
    return HudPreviewGeometry(size, scale, card, parts)
}

/** Lays [sections] out in rows of cards [widthPx] wide: a header, then rows, per section. */
private fun hudLibraryLayout(
    sections: List<HudLibrarySection>,
    previews: Map<Hud, HudPreviewState>,
    widthPx: Int,
    density: Float,
): Pair<HudLibraryLayout, HudLibraryScrollMetrics> {
    val geometry = HashMap<HudLibraryEntry, HudPreviewGeometry>()
    val items = ArrayList<HudLibraryItem>()
    val indexes = HashMap<String?, Int>()
    val gap = (CARD_GAP.value * density).toInt()
    for (section in sections) {
        indexes[section.modId.librarySectionKey()] = items.size
        items += HudLibraryItem(section, null, (HEADER_HEIGHT.value * density).toInt())
        var row = ArrayList<HudLibraryEntry>()
        var widths = ArrayList<Int>()
        var used = 0
        fun endRow(last: Boolean) {
            if (row.isEmpty()) return
            val height = row.maxOf { (geometry.getValue(it).cardSize.height.value * density).toInt() }
            items += HudLibraryItem(section, HudLibraryRow(row, height, widths), height, if (last) SECTION_GAP else CARD_GAP)
            row = ArrayList()
            widths = ArrayList()
            used = 0
        }
        for (entry in section.entries) {
            val g = previewGeometry(entry, previews).also { geometry[entry] = it }
            val w = (g.cardSize.width.value * density).toInt()
            if (row.isNotEmpty() && used + gap + w > widthPx) endRow(false)
            used += (if (row.isEmpty()) 0 else gap) + w
            row += entry
            widths += w
        }
        endRow(true)
    }
    val offsets = ArrayList<Int>(items.size)
    var total = 0
    for (item in items) {
        offsets += total
        total += item.height + (item.bottomPadding.value * density).toInt()
    }
    val measured = previews.values.all { it.measured }
    return HudLibraryLayout(items, indexes, measured, previews, geometry) to HudLibraryScrollMetrics(offsets, total)
}

/**
 * Scrolls the library list to the pending section once the previews are measured.
 *
 * Jumps directly through [scrollbarAdapter] when reduced motion is on, otherwise animates the
 * [scrollState]. Completion is reported through [completeScroll]; the flag is true when the scroll
 * was cancelled while the coroutine was still active.
 */
private suspend fun scrollToPendingSection(
    pendingScroll: String?,
    previewsMeasured: Boolean,
    sectionIndexes: Map<String?, Int>,
    searchText: String,
    metrics: HudLibraryScrollMetrics,
    boxScope: BoxWithConstraintsScope,
    scrollbarAdapter: HudLibraryScrollbarAdapter,
    scrollState: LazyListState,
    completeScroll: State<(String, Boolean) -> Unit>,
) {
    val section = pendingScroll ?: return
    // Returns without reporting completion, so the request is still pending.
    if (!previewsMeasured) return
    val index = sectionIndexes[section.librarySectionKey()]
    if (index == null) {
        // Only an empty search reports the unknown section as completed; with search text it stays
        // unreported.
        if (searchText.isEmpty()) completeScroll.value(section, false)
        return
    }
    try {
        // Wait until the list reports as many items as there are measured offsets.
        snapshotFlow { scrollState.layoutInfo.totalItemsCount }.first { it == metrics.itemOffsets.size }
        // Keeps the target inside the scrollable range; e.g. content 900, viewport 400 gives 500,
        // never below 0.
        val maxOffset = (metrics.contentHeight - boxScope.constraints.maxHeight).coerceAtLeast(0)
        // The index must be within itemOffsets.
        val target = metrics.itemOffsets[index].coerceAtMost(maxOffset)
        val currentOffset = scrollbarAdapter.scrollOffset
        // animateScrollBy takes a relative amount, so the absolute target becomes a delta.
        val delta = target - currentOffset
        if (Motion.reduced) {
            scrollbarAdapter.scrollTo(target.toDouble())
        } else {
            scrollState.animateScrollBy(delta.toFloat())
        }
    } catch (cancelled: CancellationException) {
        // Report the interruption only while the surrounding coroutine is still active.
        if (currentCoroutineContext().isActive) completeScroll.value(section, true)
        // Rethrowing keeps the cancellation going and skips the normal completion report.
        throw cancelled
    }
    completeScroll.value(section, false)
}

/**
 * The HUD library's list: a section per mod with a card per HUD it offers (drawn as the game view draws it) and per
 * preset (its members together); a click adds the HUD or the preset's group ([addOrSelectFromLibrary],
 * [addPresetFromLibrary]). With the On screen filter it lists the HUDs on screen, and a click selects one.
 */
@Composable
fun HudLibraryList(modifier: Modifier = Modifier, showLauncher: Boolean = false, launcherBounds: Array<Rect> = emptyArray()) {
    val s = HudLibraryState
    val filter = s.libraryFilter.value
    val revision = HudManager.revision + HudManager.instancesRevision.intValue
    val sections = remember(filter, revision) { librarySections(filter) }
    val previews = remember(sections) {
        sections.flatMap { sec -> sec.entries.flatMap { it.huds() } }.distinct()
            .associateWith { hud -> HudPreviewCache.get(hud, revision) { HudPreviewState(hud) } }
    }
    val tick = rememberPreviewRefresh(previews.values)
    val pick = remember(showLauncher, launcherBounds) {
        libraryPickAction(
            s.lastLibraryPicks, s.libraryFilter, studioSelection, s.libraryVisible, s.pendingLibraryScroll,
            s.libraryModIntent, s.libraryOtherIntent, showLauncher, launcherBounds, mutableStateOf(false),
        )
    }
    val pickPreset = remember {
        AddPresetFromLibraryReference(
            studioSelection, mutableStateOf(false), s.libraryVisible, s.pendingLibraryScroll, s.libraryModIntent,
            s.libraryOtherIntent, s.libraryFilter,
        )
    }
    val listState = rememberLazyListState()
    LaunchedEffect(listState) {
        snapshotFlow { listState.isScrollInProgress }
            .collect(LibraryScrollCollector(s.pendingLibraryScroll, s.libraryModIntent, s.libraryOtherIntent))
    }
    BoxWithConstraints(modifier) {
        val density = LocalDensity.current.density
        // The tick re-lays the list out as previews measure and change size.
        val (layout, metrics) = remember(sections, constraints.maxWidth, tick) {
            hudLibraryLayout(sections, previews, constraints.maxWidth - (12 * density).toInt(), density)
        }
        val adapter = HudLibraryScrollbarAdapter(listState, metrics, constraints.maxHeight)
        val complete = rememberUpdatedState<(String, Boolean) -> Unit> { section, _ ->
            if (s.pendingLibraryScroll.value == section) s.pendingLibraryScroll.value = null
        }
        val box = this
        LaunchedEffect(s.pendingLibraryScroll.value, layout.measured) {
            scrollToPendingSection(s.pendingLibraryScroll.value, layout.measured, layout.sectionIndexes, "", metrics, box, adapter, listState, complete)
        }
        if (layout.items.isEmpty()) {
            LazyColumn(Modifier.fillMaxSize()) {
                item(content = hudLibraryEmptyItem)
                item { Box(Modifier.fillMaxWidth().padding(top = 8.dp), contentAlignment = Alignment.Center) { evergreenButton() } }
            }
            return@BoxWithConstraints
        }
        LazyColumn(Modifier.fillMaxSize().padding(end = 12.dp), state = listState) {
            items(layout.items, key = { it.key }) { item ->
                val row = item.row
                if (row == null) {
                    Text(
                        item.section.title.uppercase(),
                        Modifier.fillMaxWidth().height(HEADER_HEIGHT).padding(top = 6.dp),
                        color = PolyTheme.current.textColorSecondary,
                        style = PolyTheme.typography.captionMedium,
                    )
                } else {
                    Row(Modifier.padding(bottom = item.bottomPadding), horizontalArrangement = Arrangement.spacedBy(CARD_GAP)) {
                        for (entry in row.entries) {
                            LibraryCard(entry, layout.geometry.getValue(entry), tick) {
                                when (entry) {
                                    is HudLibraryEntry.Single -> pick(entry.hud)
                                    is HudLibraryEntry.Preset -> pickPreset(entry.preset, presetPlacement(entry, layout.geometry.getValue(entry)))
                                }
                            }
                        }
                    }
                }
            }
        }
        VerticalScrollbar(adapter, Modifier.align(Alignment.CenterEnd).fillMaxHeight())
    }
}

/**
 * Where each member of a preset goes on screen: as the card shows them, one under another, the whole centred on the
 * screen.
 */
private fun presetPlacement(entry: HudLibraryEntry.Preset, geometry: HudPreviewGeometry): (Hud) -> Pair<Float, Float> {
    val scale = entry.members.firstOrNull()?.effectiveScale ?: 1f
    val w = (geometry.parts.maxOfOrNull { it.state.width } ?: 0f) * scale
    val h = (geometry.parts.sumOf { (it.state.height + PRESET_GAP).toDouble() }.toFloat() - PRESET_GAP) * scale
    val left = ((HudManager.guiScreenWidth - w) / 2f).coerceAtLeast(0f)
    val top = ((HudManager.guiScreenHeight - h) / 2f).coerceAtLeast(0f)
    return { hud ->
        val i = entry.preset.members.indexOfFirst { it.isInstance(hud) }
        val part = geometry.parts.getOrNull(i)
        left to top + (part?.y ?: 0f) * scale
    }
}

/** One library card: the entry's preview and its name. */
@Composable
private fun LibraryCard(entry: HudLibraryEntry, geometry: HudPreviewGeometry, tick: Int, onClick: () -> Unit) {
    val title = when (entry) {
        is HudLibraryEntry.Single -> entry.hud.title
        is HudLibraryEntry.Preset -> entry.preset.name
    }
    Column(
        Modifier.size(geometry.cardSize)
            .themedSurface(shape = PolyTheme.shapes.medium)
            .clickable(onClick = onClick)
            .padding(CARD_PADDING),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Canvas(Modifier.size(geometry.size)) {
            @Suppress("UNUSED_EXPRESSION") tick
            val scale = geometry.scale * density
            for (part in geometry.parts) drawHudPreview(part.state, part.x * scale, part.y * scale, scale * part.scale)
        }
        val label = if (entry is HudLibraryEntry.Preset) {
            translated("oneconfig.hud.library.preset", "%s (%d HUDs)", title, entry.members.size)
        } else title
        Text(
            label,
            Modifier.padding(top = 4.dp),
            style = PolyTheme.typography.small,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** The HUD library as the editor shows it: a panel with the filters, a close button and [HudLibraryList]. */
@Composable
fun HudLibraryPanel(modifier: Modifier = Modifier) {
    val s = HudLibraryState
    Column(
        modifier.themedSurface(shape = PolyTheme.shapes.large).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(translated("oneconfig.hud.island.add", "Add HUD"), Modifier.weight(1f), style = PolyTheme.typography.heading)
            val small = ControlSize.Compact
            TextButton(
                translated("oneconfig.hud.island.shortcut.all", "All Elements"),
                { s.libraryFilter.value = LibraryFilter.All },
                size = small, active = s.libraryFilter.value == LibraryFilter.All,
            )
            TextButton(
                translated("oneconfig.hud.island.shortcut.on_screen", "On Screen"),
                { s.libraryFilter.value = LibraryFilter.OnScreen },
                size = small, active = s.libraryFilter.value == LibraryFilter.OnScreen,
            )
            TextButton(translated("oneconfig.hud.library.close", "Close"), { s.libraryVisible.value = false }, size = small, style = ControlStyle.Primary)
        }
        HudLibraryList(Modifier.fillMaxWidth().weight(1f))
    }
}

/**
 * The HUD library in the editor: adds the HUD a mod card asked for ([HudManager.pendingAdd]) when the editor opens,
 * shows [HudLibraryPanel] while the library is open, and clears the library's state when the editor closes.
 */
@Composable
fun BoxScope.HudLibraryHost(chromeRects: SnapshotStateMap<String, Rect>) {
    LaunchedEffect(Unit) {
        val hud = HudManager.pendingAdd ?: return@LaunchedEffect
        HudManager.pendingAdd = null
        val s = HudLibraryState
        addOrSelectFromLibrary(
            s.lastLibraryPicks, s.libraryFilter, studioSelection, s.libraryVisible, s.pendingLibraryScroll,
            s.libraryModIntent, s.libraryOtherIntent, false, emptyArray(), mutableStateOf(false), hud,
        )
    }
    DisposableEffect(Unit) { onDispose { HudLibraryState.reset() } }
    if (HudLibraryState.libraryVisible.value) {
        DisposableEffect(Unit) { LibraryChromeDisposable(chromeRects) }
        HudLibraryPanel(
            Modifier.align(Alignment.BottomCenter).padding(16.dp).width(760.dp).fillMaxHeight(0.62f)
                .onGloballyPositioned { chromeRects["library"] = it.boundsInRoot() },
        )
    }
}
