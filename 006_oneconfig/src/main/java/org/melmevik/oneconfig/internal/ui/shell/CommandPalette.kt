/*
 * Shows a keyboard-driven command palette over the shell: a scrim and an animated card holding a
 * query field, a grouped results list and a footer of key hints. As the query changes, a
 * background search builds PaletteHit entries from sidebar pages and SearchCorpus documents,
 * sorted by group and then by match rank, and each hit carries a callback that navigates through
 * the shell. A generation counter is bumped on every query edit and compared with the generation
 * of the shown hits, so arrows, hover, submit and clicks act only on results of the current text,
 * and an early Enter waits as a pending submit. Tapping the scrim, Escape, navigation and disposal
 * all close the palette through ShellPalette.hide().
 */
package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.currentBackStackEntryAsState
import org.melmevik.oneconfig.api.ui.v1.a11y.Motion
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.melmevik.oneconfig.api.ui.v1.components.ControlSize
import org.melmevik.oneconfig.api.ui.v1.components.KeyCap
import org.melmevik.oneconfig.api.ui.v1.components.popupSurface
import org.melmevik.oneconfig.api.ui.v1.components.TextField
import org.melmevik.oneconfig.api.ui.v1.keybind.trackTextInputFocus
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.search.SearchCorpus
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.text.style.TextOverflow
import org.melmevik.oneconfig.api.ui.v1.a11y.A11yRole
import org.melmevik.oneconfig.api.ui.v1.components.oneConfigClickable
import org.melmevik.oneconfig.internal.ui.components.StyledText
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.themes.accent
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import org.melmevik.oneconfig.api.ui.v1.components.EscapeCloses
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import org.melmevik.oneconfig.internal.OneConfigConfig
import org.melmevik.oneconfig.internal.ui.api.ConfigData
import org.melmevik.oneconfig.internal.ui.components.canRenderIcon
import org.melmevik.oneconfig.internal.ui.components.resolve
import org.melmevik.oneconfig.internal.ui.navigation.pageRoute
import org.melmevik.oneconfig.internal.ui.navigation.registeredPages
import org.melmevik.oneconfig.internal.ui.navigation.graph.ModConfigRoute
import org.melmevik.oneconfig.internal.ui.navigation.graph.PreferencesGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.ThemesGraph
import org.melmevik.oneconfig.internal.ui.search.GlobalSettingIndex
import org.melmevik.oneconfig.internal.ui.search.SearchRow
import org.melmevik.oneconfig.internal.ui.search.SearchScope
import org.melmevik.oneconfig.internal.ui.search.isShownKeybind
import org.melmevik.oneconfig.internal.ui.search.leadsTo
import org.melmevik.oneconfig.internal.ui.search.searchMatches
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import org.melmevik.oneconfig.internal.ui.navigation.graph.KeybindsGraph
import org.melmevik.oneconfig.internal.ui.themes.UITheme

/**
 * Fixed card width. The results list is capped at PaletteResultsHeight and each hit row is
 * PaletteRowHeight tall, so at most ten hit rows fit in 400 dp before the list scrolls, and fewer
 * once group headers take space.
 */
private val PaletteWidth = 760.dp
private val PaletteTop = 70.dp
private val PaletteResultsHeight = 400.dp
private val PaletteRowHeight = 40.dp
/**
 * 400,000,000 ns is 400 ms. For this long after an arrow key, hovering does not move the
 * selection, so a row sliding under a still pointer during keyboard scrolling does not take the
 * highlight.
 */
private const val HOVER_AFTER_KEYS_NANOS = 400_000_000L
private val ScrimColor = Color(0x8C06090C)

/**
 * The palette overlay: a scrim, the command input, the results list, and the footer hint row.
 */
@Suppress("AssignedValueIsNeverRead")
@Composable
fun BoxScope.CommandPaletteOverlay() {
  // The shared ShellPalette: its open flag drives both AnimatedVisibility blocks, and every close
  // path calls its hide().
  val shell = LocalShell.current
  val palette = shell.palette
  // Closing-by-navigation: if the app navigates away, the palette dismisses itself.
  val navController = LocalShellNavController.current
  val entry = navController.currentBackStackEntryAsState().value
  // Keyed on the back-stack entry id, so the effect reruns and hides the palette whenever the
  // current destination changes. Like any LaunchedEffect, it also runs once on first composition.
  LaunchedEffect(entry?.id) { palette.hide() }

  // Hides the palette when this overlay leaves composition, so the open flag is not left set with
  // nothing rendering it.
  DisposableEffect(Unit) { commandPaletteDisposal(palette) }

  // ── Scrim ──
  AnimatedVisibility(
    visible = palette.open,
    modifier = Modifier.matchParentSize(),
    enter = Motion.enter(fadeIn()),
    exit = Motion.exit(fadeOut()),
  ) {
    // The full-size scrim fades in and out on its own, separately from the card's fade and scale.
    CommandPaletteScrim(palette)
  }

  // — Palette card —
  AnimatedVisibility(
    visible = palette.open,
    modifier = Modifier.align(Alignment.TopCenter).padding(top = PaletteTop),
    enter = Motion.enter(fadeIn() + scaleIn(initialScale = 0.97f)),
    exit = Motion.exit(fadeOut() + scaleOut(targetScale = 0.97f)),
  ) {
    // Declared after the scrim in the same Box, so the card draws above it. It scales from 0.97
    // while fading, and hides again on Escape or from inside the palette.
    CommandPaletteOverlayContent(palette)
  }
}

/**
 * The command palette: searches [SearchCorpus] as the query changes, keeps the
 * keyboard selection in view and opens the selected hit on submit.
 */
@Composable
private fun CommandPalette(
    onClose: () -> Unit
) {
    val theme = LocalTheme.current
    val shell = LocalShell.current
    val query = remember { mutableStateOf("") }
    val hits = remember { mutableStateOf<List<PaletteHit>>(emptyList()) }
    // queryGen counts query edits. hitsGen records which generation the shown hits were computed
    // for, and is -1 while a search runs. The two are equal only when the list belongs to the text
    // in the field.
    val queryGen = remember { mutableIntStateOf(0) }
    val hitsGen = remember { mutableIntStateOf(0) }
    // The last generation for which the list was scrolled back to the top. The reset therefore
    // happens once per query edit, not again when only SearchCorpus.revision changes.
    val scrolledGen = remember { mutableIntStateOf(0) }
    // Set when Enter arrives before the current query's search has finished. The effect keyed on
    // hitsGen consumes it.
    val submitPending = remember { mutableStateOf(false) }
    val selected = remember { mutableIntStateOf(0) }
    // Bumped on every arrow press and used only as an effect key. Each press reruns the
    // scroll-into-view effect, even when the index does not change, as when wrapping in a one-hit
    // list.
    val keyboardMoves = remember { mutableIntStateOf(0) }
    // Time of the last arrow press from System.nanoTime(). Hover compares against it to hold off
    // mouse selection.
    val keyboardAt = remember { mutableLongStateOf(0L) }
    val requester = remember { FocusRequester() }
    val listState = rememberLazyListState()
    // Focuses the query field once on entry. Any failure from requestFocus is caught, so the
    // palette still shows without focus.
    LaunchedEffect(Unit) { runCatching { requester.requestFocus() } }
    // Reruns on every query edit and whenever the corpus revision changes. A new key cancels the
    // running search, so only the newest search writes hits. The generation is captured before
    // suspending, so the finished hits are stamped with the query they came from.
    LaunchedEffect(query.value, SearchCorpus.revision) {
        val gen = queryGen.intValue
        // Marks the shown hits as stale for the duration of the search. Key moves, hover
        // selection, submit and clicks are all ignored until it is restored.
        hitsGen.intValue = -1
        // A blank query yields an empty list without searching. Otherwise the search runs on
        // Dispatchers.Default and resumes here with the result.
        hits.value = if (query.value.isBlank()) emptyList() else withContext(Dispatchers.Default) { paletteHitsFor(query) }
        hitsGen.intValue = gen
        // Clamps the selection into the new list. For example, selected 7 with 3 new hits becomes
        // 2, and an empty list gives 0.
        selected.intValue = selected.intValue.coerceAtMost((hits.value.size - 1).coerceAtLeast(0))
        // Only the first search of a query generation scrolls to the top. A revision-only rerun
        // keeps the user's scroll position.
        if (scrolledGen.intValue != gen) {
            scrolledGen.intValue = gen
            // scrollToItem runs only when the list has laid-out items. With no hits, the
            // LazyColumn is not composed.
            if (listState.layoutInfo.totalItemsCount > 0) listState.scrollToItem(0)
        }
    }
    LaunchedEffect(keyboardMoves.intValue) {
        // The initial value 0 means no arrow has been pressed yet, so there is nothing to scroll
        // for.
        if (keyboardMoves.intValue == 0) return@LaunchedEffect
        // Converts the hit index into the LazyColumn index, which also counts one header item per
        // group.
        val row = rowIndexOf(hits.value, selected.intValue) ?: return@LaunchedEffect
        val info = listState.layoutInfo
        val viewport = info.viewportEndOffset - info.viewportStartOffset
        // If the row is not visible and lies above the first visible item, the list scrolls so
        // that row - 1 (its header or the previous row) sits at the top; for example, row 5
        // scrolls to item 4. Otherwise the row is below. scrollToItem with a negative offset of
        // viewport minus the last item's size then places the row at the bottom edge.
        val item = info.visibleItemsInfo.firstOrNull { it.index == row }
        when {
            // off-screen above: bring it to the top
            item == null && row < (info.visibleItemsInfo.firstOrNull()?.index ?: 0) -> listState.animateScrollToItem((row - 1).coerceAtLeast(0))
            // off-screen below: bring it to the bottom
            item == null -> listState.animateScrollToItem(row, -(viewport - (info.visibleItemsInfo.lastOrNull()?.size ?: 0)))
            // The row is visible but clipped at the top, so it is handled like the above case,
            // with the item before it brought to the top.
            item.offset < info.viewportStartOffset -> listState.animateScrollToItem((row - 1).coerceAtLeast(0))
            // The row is clipped at the bottom, so the list scrolls by exactly the overflow. For
            // example, an item at offset 380 with size 40 in a viewport ending at 400 scrolls by
            // 20 px.
            item.offset + item.size > info.viewportEndOffset -> listState.animateScrollBy((item.offset + item.size - info.viewportEndOffset).toFloat())
        }
    }
    // Runs the deferred Enter. Restoring hitsGen at the end of a search changes this key and
    // brings the effect back.
    LaunchedEffect(submitPending.value, hitsGen.intValue) {
        // Acts only once the hits belong to the current generation. Clearing the flag first keeps
        // a later rerun from opening twice.
        if (submitPending.value && hitsGen.intValue == queryGen.intValue) {
            submitPending.value = false
            // If the finished search has no hit at the selection, nothing opens, but the pending
            // submit is still cleared.
            hits.value.getOrNull(selected.intValue)?.let { hit ->
                openHit(onClose, shell, hitsGen, queryGen, hit)
            }
        }
    }
    Column(
        modifier = Modifier
            .width(PaletteWidth)
            .popupSurface(theme.popupShape)
            .clip(theme.popupShape)
    ) {
        // Search row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .padding(horizontal = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                name = "search",
                tint = theme.textColorSecondary,
                modifier = Modifier.size(18.dp)
            )
            // onQueryChange bumps the generation only when the text really differs.
            TextField(
                value = query.value,
                onValueChange = { onQueryChange(query, queryGen, selected, submitPending, it) },
                modifier = Modifier.weight(1f).trackTextInputFocus()
                    .onPreviewKeyEvent { event ->
                    // arrows move the selection; the list scrolls it into view
                    if (event.type != KeyEventType.KeyDown || hits.value.isEmpty() || hitsGen.intValue != queryGen.intValue) return@onPreviewKeyEvent false
                    // Arrow keys are consumed only on KeyDown and only while there are current,
                    // non-empty hits. Everything else, including arrows on stale hits, falls
                    // through to the text field.
                    when (event.key) {
                        Key.DirectionDown -> {
                            // Down wraps to the start: with 5 hits, index 4 becomes 0. It also
                            // bumps the scroll trigger and stamps the time that suppresses hover.
                            selected.intValue = (selected.intValue + 1) % hits.value.size; keyboardMoves.intValue++; keyboardAt.longValue = System.nanoTime(); true
                        }
                        Key.DirectionUp -> {
                            // Up adds the size before taking the modulo so the result never goes
                            // negative: with 5 hits, index 0 becomes 4.
                            selected.intValue = (selected.intValue - 1 + hits.value.size) % hits.value.size; keyboardMoves.intValue++; keyboardAt.longValue = System.nanoTime(); true
                        }
                        else -> false
                    }
                },
                placeholder = translated("oneconfig.palette.placeholder", "Search mods, settings, keybinds and pages"),
                size = ControlSize.Large,
                framed = false,
                fontSize = 16.sp,
                focusRequester = requester,
                onSubmit = {
                    if (hitsGen.intValue == queryGen.intValue) {
                        // The hits are current, so the selected hit opens immediately. An
                        // out-of-range selection opens nothing.
                        hits.value.getOrNull(selected.intValue)?.let { openHit(onClose, shell, hitsGen, queryGen, it) }
                    } else {
                        // The submit waits for this query's search to finish and is then completed
                        // by the effect keyed on hitsGen.
                        submitPending.value = true   // this query's search is still running
                    }
                }
            )
            // Only a visual hint. Closing on Escape is done by EscapeCloses in the overlay
            // content.
            KeyCap(translated("oneconfig.palette.key.escape", "Esc"))
        }

        // A blank query shows only the search row and the footer.
        if (query.value.isNotBlank()) {
            // Results.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(theme.borderColor)
            )
            // While a search runs, hits still holds the previous list. With no earlier results,
            // this message therefore shows until the first search finishes.
            if (hits.value.isEmpty()) {
                Text(
                    text = translated("oneconfig.palette.empty", "Nothing matches \"%s\"", query.value.trim()),
                    color = theme.textColorSecondary,
                    fontSize = 13.sp,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 20.dp)
                )
            } else {
                // heightIn caps the list at PaletteResultsHeight, and shorter lists shrink to fit.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = PaletteResultsHeight)
                        .padding(horizontal = 6.dp),
                    state = listState
                ) {
                    // Emits a header item per group and a keyed item per hit, in the same order
                    // that rowIndexOf counts them.
                    paletteItems(hits, theme, listState, query, selected, keyboardAt, hitsGen, queryGen) {
                        openHit(onClose, shell, hitsGen, queryGen, it)
                    }
                }
            }
        }

        // Footer hints.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(theme.borderColor)
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(38.dp)
                .padding(horizontal = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(18.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The arrow glyphs are literal key labels and are not translated, unlike the Enter
            // label.
            FooterHint(keys = listOf("↑", "↓"), label = translated("oneconfig.palette.hint.move", "Move"))
            FooterHint(keys = listOf(translated("oneconfig.palette.key.enter", "Enter")), label = translated("oneconfig.palette.hint.open", "Open"))
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterEnd) {
                // Right-aligned in the remaining width, and cut to one line when space runs short.
                Text(
                    text = translated("oneconfig.palette.hint.scope", "Searches mods, settings, keybinds and pages"),
                    color = theme.textColorSecondary,
                    fontSize = 11.sp,
                    maxLines = 1
                )
            }
        }
    }
}

// Maps the selected hit index to its display row, where each group adds one header row.
private fun rowIndexOf(hits: List<PaletteHit>, selected: Int): Int? {
    // A selection outside the list, including any index into an empty list, has no row.
    if (selected !in hits.indices) return null
    var row = 0
    var hitIndex = 0
    var lastGroup: PaletteGroup? = null
    // Groups the hits the same way paletteItems does, so the counted rows match the LazyColumn
    // indices. For hits [Pages A, Pages B, Mods C] with selection 2: A is row 1, B is row 2, the
    // Mods header is row 3, and C is returned as row 4.
    for (hit in hits.groupBy { it.group }.values.flatten()) {
        if (hit.group != lastGroup) {
            lastGroup = hit.group
            row++
        }
        if (hitIndex == selected) return row
        row++
        hitIndex++
    }
    return null
}

@Composable
private fun FooterHint(keys: List<String>, label: String) {
    val theme = LocalTheme.current
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        keys.forEach { KeyCap(it) }
        Text(
            label, modifier = Modifier.padding(start = 2.dp),
            color = theme.textColorSecondary,
            fontSize = 11.sp
        )
    }
}

// One palette row: the icon, the highlighted title, the location and the hover fill.
@Composable
private fun PaletteRow(hit: PaletteHit, query: String, highlighted: Boolean, onHover: () -> Unit, onClick: () -> Unit) {
    val theme = LocalTheme.current
    val interaction = rememberInteractionSource()
    // Hover is read from the same interaction source that oneConfigClickable is given below.
    val hover by interaction.collectIsHoveredAsState()

    // The highlight follows the mouse: hovering a row moves the keyboard highlight to it.
    LaunchedEffect(hover) { if (hover) onHover() }

    // Fades between accent at 0.18 alpha and the same accent at 0 alpha. The fill changes only in
    // opacity rather than passing through another colour.
    val fill by Motion.animateColorAsState(if (highlighted) accent.copy(alpha = 0.18f) else accent.copy(alpha = 0f))

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(PaletteRowHeight)
            .clip(theme.buttonShape)
            .background(fill, theme.buttonShape)
            // Click anywhere on the row, not just the text, to activate the hit.
            .oneConfigClickable(
                label = hit.title,
                role = A11yRole.Option,
                selected = highlighted,
                interactionSource = interaction,
                onClick = onClick,
            )
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed icon slot so every title starts at the same x whether or not the hit has an icon.
        Box(Modifier.size(20.dp), contentAlignment = Alignment.Center) {
            // Hits without an icon leave the 20 dp slot empty.
            hit.icon?.let { Icon(it, theme.textColorSecondary, Modifier.size(18.dp)) }
        }
        // Shows the title with the query emphasized by highlightMatch, on one line, cut with an
        // ellipsis.
        StyledText(
            highlightMatch(hit.title, query),
            Modifier.weight(1f),
            theme.textColor,
            theme.typography.body.copy(fontSize = 14.sp),
            1,
            TextOverflow.Ellipsis,
            false,
            null,
            null,
            null,
        )
        // The location (mod title and settings group) is shown only for hits that have one, such
        // as keybinds and options.
        hit.location?.let {
            Text(it, color = theme.textColorSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

// CommandPalette top-level declarations: the open and hit helpers, and the scrim, escape
// and dispose content of the overlay.
// Used here, declared elsewhere in this file:
//   private val ScrimColor: Color
//   @Composable private fun CommandPalette(onClose: () -> Unit)

private fun openHit(
    onClose: () -> Unit,
    shell: ShellController,
    hitsGen: MutableIntState,
    queryGen: MutableIntState,
    hit: PaletteHit,
) {
    // The shown hits belong to an older query; ignore the request.
    if (hitsGen.intValue != queryGen.intValue) return
    // The palette is hidden before the hit's action runs, so the navigation happens as the card
    // animates out.
    onClose()
    // The hit receives the shell's navigation and search, and decides which of them to use.
    hit.open(shell.navigation, shell.search)
}

// Adds the hit unless one with the same key was added before.
private fun addHit(seen: HashSet<String>, out: ArrayList<PaletteHit>, hit: PaletteHit) {
    // HashSet.add returns false for a key already present, so the first hit with a key wins.
    if (seen.add(hit.key)) {
        out.add(hit)
    }
}

/**
 * Hides the palette from onDispose, whatever the reason the composition left.
 */
private fun DisposableEffectScope.commandPaletteDisposal(palette: ShellPalette): DisposableEffectResult =
    onDispose { palette.hide() }

@Composable
private fun AnimatedVisibilityScope.CommandPaletteScrim(palette: ShellPalette) {
    // A tap anywhere on the scrim closes the palette.
    Box(Modifier.fillMaxSize().background(ScrimColor).pointerInput(Unit) { detectTapGestures { palette.hide() } })
}

@Composable
private fun AnimatedVisibilityScope.CommandPaletteOverlayContent(palette: ShellPalette) {
    // Registers the Escape handler for as long as the card is composed.
    EscapeCloses { palette.hide() }
    CommandPalette { palette.hide() }
}

// Command palette helpers: highlights the matched text in a title, collects and sorts
// search hits across pages, mods, keybinds and options, and opens a mod or an option.

/** [title] with the first (case-insensitive) occurrence of [query] emphasized, so a row shows what matched. */
private fun highlightMatch(
    title: String,
    query: String,
): AnnotatedString {
    // An empty query is skipped, because indexOf("") returns 0 and would emphasize an empty span.
    val start = if (query.isEmpty()) -1 else title.indexOf(query, ignoreCase = true)
    if (start < 0) return AnnotatedString(title)
    return buildAnnotatedString {
        // For example, "Sound Volume" with "vol" gives start 6: "Sound " stays plain, "Vol" is
        // bold white with the title's own casing, and "ume" stays plain.
        append(title.substring(0, start))
        withStyle(SpanStyle(color = Color.White, fontWeight = FontWeight.SemiBold)) {
            append(title.substring(start, start + query.length))
        }
        append(title.substring(start + query.length))
    }
}

/**
 * Builds the palette's result list for [query]: every sidebar page whose title matches (via
 * [searchMatches]), plus the mods, shown keybinds and options that [SearchCorpus] finds.
 * Hits are sorted by group, then by how well their title matches the query.
 */
internal fun paletteHits(query: String): List<PaletteHit> {
    // out keeps insertion order, and seen holds the keys already added, for removing duplicates.
    val out = ArrayList<PaletteHit>()
    val seen = HashSet<String>()

    // Adds a hit once per key.
    fun add(hit: PaletteHit) {
        // Keys carry a kind prefix ("page:", "mod:", "keybind:", "option:"), so duplicates are
        // dropped only within one kind.
        if (seen.add(hit.key)) out.add(hit)
    }

    // Pages: every registered page shown in the sidebar whose title matches.
    for (page in registeredPages().filter { it.showInSidebar }) {
        // A page whose title fails to resolve, or resolves to null, is skipped rather than failing
        // the whole search.
        val title = runCatching { resolve(page.title) }.getOrNull() ?: continue
        if (!searchMatches(title, query)) continue
        val route = pageRoute(page)
        // The route is resolved once, before the hit is built, and captured by the action.
        add(PaletteHit("page:${page.id}", PaletteGroup.Pages, title, null, page.icon) { nav, _ -> nav.navigate(route) })
    }

    // Mods, keybinds and options come from the search corpus.
    for (document in SearchCorpus.search(query, setOf(SearchScope.Mods, SearchScope.Options, SearchScope.Keybinds))) {
        // Documents without a title cannot be listed and are skipped.
        val title = document.metadata.title ?: continue
        val payload = document.payload
        // The Mods check comes first. A document with the Mods scope and a ConfigData payload
        // becomes a mod hit even if it also carries other scopes.
        if (SearchScope.Mods in document.scopes && payload is ConfigData) {
            // A mod icon is used only if it can be rendered, and "settings" is the fallback.
            val icon = payload.icon?.takeIf { canRenderIcon(it) }
            add(PaletteHit("mod:${payload.id}", PaletteGroup.Mods, title, null, icon ?: "settings") { nav, _ -> openMod(payload, nav) })
        } else if (SearchScope.Keybinds in document.scopes) {
            // Only keybinds that isShownKeybind accepts become hits.
            if (!isShownKeybind(payload)) continue
            // Keybind hits show the mod title as their location and open the keybinds page.
            add(PaletteHit("keybind:${document.id}", PaletteGroup.Keybinds, title, document.metadata.modTitle, "keyboard") { nav, _ -> nav.navigate(org.melmevik.oneconfig.internal.ui.navigation.graph.KeybindsGraph) })
        } else if (SearchScope.Options in document.scopes) {
            // An option becomes a hit only if GlobalSettingIndex has a row for it and that row
            // leads to the document's payload.
            val row = GlobalSettingIndex.rowOf(document)?.takeIf { leadsTo(it, payload) } ?: continue
            // Mod title, then the settings group when it has one, e.g. "Mod › Group".
            val location = listOfNotNull(row.modTitle, row.groupLabel?.takeIf { it.isNotBlank() }).joinToString(" › ").takeIf { it.isNotBlank() }
            // OneConfig's own preferences and themes go into the "OneConfig" group.
            val id = row.mod?.id
            // Options of "oneconfig.json" and "themes.json" go into the OneConfig group. Every
            // other id, including a missing mod, goes into ModSettings.
            val group = if (id != "oneconfig.json" && id != "themes.json") {
                PaletteGroup.ModSettings
            } else {
                PaletteGroup.OneConfig
            }
            // The payload is passed to openOption as the jump target.
            add(PaletteHit("option:${document.id}", group, title, location, "settings") { nav, _ -> openOption(row, payload, nav) })
        }
    }

    // Sorted by group order, then by matchRank. sortedWith is stable, so ties keep insertion
    // order: pages first, then the corpus order.
    val ranked =
        out.sortedWith(
            compareBy<PaletteHit> { it.group.ordinal }.thenBy { matchRank(it.title, query) },
        )
    // Keep the hits of each group together, in group order.
    return ranked
        .groupBy { it.group }
        .values
        .flatten()
}

/** Sort tiebreak within a group: title starts with the query > a word starts with it > contains it > anything else. */
private fun matchRank(
    title: String,
    query: String,
): Int =
    when {
        // For "vol": "Volume" ranks 0, "Sound Volume" ranks 1, "Evolve" ranks 2, and a title that
        // matched without containing "vol" ranks 3.
        title.startsWith(query, ignoreCase = true) -> 0
        // Words are split on spaces only.
        title.split(' ').any { it.startsWith(query, ignoreCase = true) } -> 1
        title.contains(query, ignoreCase = true) -> 2
        else -> 3
    }

private fun openMod(
    mod: ConfigData,
    navigation: ShellNavigation,
) {
    // When onOpen is null, the mod's config page is opened by route.
    mod.onOpen?.invoke() ?: navigation.navigate(ModConfigRoute(mod.id))
}

/**
 * 'Enter' on a palette option row: plants [jumpTo] as a one-shot
 * [ShellNavigation.jumpAfterNextNavigation], then opens the row's submenu, OneConfig's
 * preferences or themes page, or the mod's config page.
 */
private fun openOption(
    row: SearchRow,
    jumpTo: Any?,
    navigation: ShellNavigation,
) {
    // Without a mod the row leads nowhere, so nothing is planted and no navigation happens.
    val id = row.mod?.id ?: return
    // The jump is planted before navigating, so the navigation that follows consumes it. The
    // submenu is checked first, then the OneConfig ids, then the mod's config page.
    if (jumpTo != null) navigation.jumpAfterNextNavigation(jumpTo)
    // A row with a submenu opens that submenu of the mod's page.
    if (row.submenu != null) navigation.navigate(ModConfigRoute(id, submenu = row.submenu))
    // Prefs / themes live on dedicated pages.
    else if (id == "oneconfig.json") navigation.navigate(PreferencesGraph)
    else if (id == "themes.json") navigation.navigate(ThemesGraph)
    else navigation.navigate(ModConfigRoute(id))
}

/**
 * The palette keybind's display name, or null when no keybind is set or it is unbound.
 */
fun paletteKeyHint(): String? =
    OneConfigConfig.paletteKeybind
        ?.takeIf { it.isBound() }
        ?.displayName()

/** A changed query starts a new generation, resets the selection and drops a pending submit. */
private fun onQueryChange(
    query: MutableState<String>,
    queryGen: MutableIntState,
    selected: MutableIntState,
    submitPending: MutableState<Boolean>,
    it: String
) {
    // A call with unchanged text leaves the generation, the selection and any pending submit as
    // they are.
    if (it != query.value) {
        queryGen.intValue = queryGen.intValue + 1
        selected.intValue = 0
        submitPending.value = false
    }
    // The text is stored even when unchanged. A new value then reruns the search effect keyed on
    // it.
    query.value = it
}

/** Grouped result list. Each hit owns one LazyList item keyed by its stable [PaletteHit.key]. */
private fun LazyListScope.paletteItems(
    hits: MutableState<List<PaletteHit>>,
    theme: UITheme,
    listState: LazyListState,
    query: MutableState<String>,
    selected: MutableIntState,
    keyboardAt: MutableLongState,
    hitsGen: MutableIntState,
    queryGen: MutableIntState,
    open: (PaletteHit) -> Unit
) {
    // idx runs across all groups, so each row's i equals its index in hits.value, the same index
    // space used by selected.
    var idx = 0
    // groupBy keeps the groups in first-appearance order, which matches the sorted list.
    for ((group, rows) in hits.value.groupBy { it.group }) {
        // Header keys use a "group:" prefix and so differ from hit keys.
        item("group:${group.key}") {
            Text(
                group.label.uppercase(),
                Modifier.padding(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 4.dp),
                theme.textColorSecondary,
                11.sp, fontWeight = FontWeight.Medium
            )
        }
        for (hit in rows) {
            // Captures the index for this row's lambdas, since idx keeps counting.
            val i = idx++
            item(hit.key) {
                PaletteRow(
                    hit = hit,
                    query = query.value.trim(),
                    highlighted = i == selected.intValue,
                    onHover = {
                        // Hover only selects once keyboard input has been quiet for 400 ms, the list
                        // isn't scrolling and the hits belong to the current query.
                        if (System.nanoTime() - keyboardAt.longValue > HOVER_AFTER_KEYS_NANOS &&
                            !listState.isScrollInProgress &&
                            hitsGen.intValue == queryGen.intValue
                        ) selected.intValue = i
                    },
                    onClick = { open(hit) }
                )
            }
        }
    }
    // A keyed spacer after the last row adds 6 dp of space below the list.
    item("bottom") { Box(Modifier.height(6.dp)) }
}

/**
 * Builds a hit action that navigates to the given route and ignores the search.
 */
private fun navigateToRoute(route: Any): (ShellNavigation, ShellSearch) -> Unit = { nav, _ ->
    nav.navigate(route)
}

/**
 * Builds a hit action that casts the payload to ConfigData and opens it through openMod.
 */
private fun openModPayload(payload: Any): (ShellNavigation, ShellSearch) -> Unit = { nav, _ ->
    openMod(payload as ConfigData, nav)
}

/**
 * Builds a hit action that opens the keybinds page and then puts the topic into the shell search.
 */
private fun openKeybinds(topic: String): (ShellNavigation, ShellSearch) -> Unit = { nav, search ->
    nav.navigate(KeybindsGraph)
    search.update(topic)
}

/**
 * Builds a hit action that opens the option row with data as the jump target.
 */
private fun openOptionPayload(row: SearchRow, data: Any): (ShellNavigation, ShellSearch) -> Unit = { nav, _ ->
    openOption(row, data, nav)
}
