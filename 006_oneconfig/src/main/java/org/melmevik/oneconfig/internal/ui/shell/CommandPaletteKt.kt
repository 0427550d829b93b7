package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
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
    val queryGen = remember { mutableIntStateOf(0) }
    val hitsGen = remember { mutableIntStateOf(0) }
    val scrolledGen = remember { mutableIntStateOf(0) }
    val submitPending = remember { mutableStateOf(false) }
    val selected = remember { mutableIntStateOf(0) }
    val keyboardMoves = remember { mutableIntStateOf(0) }
    val keyboardAt = remember { mutableLongStateOf(0L) }
    val requester = remember { FocusRequester() }
    val listState = rememberLazyListState()
    // A focus request that fails is ignored, and the palette still opens.
    LaunchedEffect(Unit) { runCatching { requester.requestFocus() } }
    LaunchedEffect(query.value, SearchCorpus.revision) {
        // Captured before the search. An edit during the search restarts this effect through its
        // query key, so a finished search only ever stamps its own generation.
        val gen = queryGen.intValue
        // Marks the hits as stale while the search runs, since the generation counter never goes
        // below zero. Arrow keys and submit both check hitsGen against queryGen, so they wait
        // until the new hits are in place.
        hitsGen.intValue = -1
        // Blank queries skip the search. Non-blank ones are searched off the UI thread.
        hits.value = if (query.value.isBlank()) emptyList() else withContext(Dispatchers.Default) { paletteHitsFor(query) }
        hitsGen.intValue = gen
        // Keeps the selection within the new hits. For example, with 3 hits and selected at 5 it
        // becomes 2; with no hits it becomes 0.
        selected.intValue = selected.intValue.coerceAtMost((hits.value.size - 1).coerceAtLeast(0))
        // Scrolls to the top once per query generation. A rerun caused only by a
        // SearchCorpus.revision change keeps the same gen, so the user's scroll position survives.
        if (scrolledGen.intValue != gen) {
            scrolledGen.intValue = gen
            if (listState.layoutInfo.totalItemsCount > 0) listState.scrollToItem(0)
        }
    }
    // Keyed on a move counter rather than on selected, so every arrow press reruns this effect.
    // This holds even when the index does not change, as with a single hit wrapping onto itself.
    LaunchedEffect(keyboardMoves.intValue) {
        // The counter starts at 0, so the first composition does not scroll.
        if (keyboardMoves.intValue == 0) return@LaunchedEffect
        val row = rowIndexOf(hits.value, selected.intValue) ?: return@LaunchedEffect
        val info = listState.layoutInfo
        val viewport = info.viewportEndOffset - info.viewportStartOffset
        val item = info.visibleItemsInfo.firstOrNull { it.index == row }
        when {
            // off-screen above: bring it to the top
            item == null && row < (info.visibleItemsInfo.firstOrNull()?.index ?: 0) -> listState.animateScrollToItem((row - 1).coerceAtLeast(0))
            // off-screen below: bring it to the bottom
            item == null -> listState.animateScrollToItem(row, -(viewport - (info.visibleItemsInfo.lastOrNull()?.size ?: 0)))
            // Partly hidden above: puts the row before it at the top, so one row of context stays
            // visible. The first row has no row before it, so the index is clamped to 0.
            item.offset < info.viewportStartOffset -> listState.animateScrollToItem((row - 1).coerceAtLeast(0))
            // Partly hidden below: scrolls by exactly the overflowing pixels.
            item.offset + item.size > info.viewportEndOffset -> listState.animateScrollBy((item.offset + item.size - info.viewportEndOffset).toFloat())
        }
    }
    // Runs a submit that was deferred while the query's search was still running. It also reruns
    // when the hits arrive for the current generation.
    LaunchedEffect(submitPending.value, hitsGen.intValue) {
        if (submitPending.value && hitsGen.intValue == queryGen.intValue) {
            // Cleared before opening, so the same submit cannot fire twice.
            submitPending.value = false
            hits.value.getOrNull(selected.intValue)?.let { hit ->
                commandPaletteOpen(onClose, shell, hitsGen, queryGen, hit)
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
            TextField(
                value = query.value,
                onValueChange = { newQuery ->
                    query.value = newQuery
                    // bumped with the value so a submit in the same frame
                    // waits for this query's search
                    queryGen.intValue = queryGen.intValue + 1
                    selected.intValue = 0   // the top hit follows every query edit
                    submitPending.value = false
                },
                modifier = Modifier.weight(1f).trackTextInputFocus()
                    .onPreviewKeyEvent { event ->
                    // arrows move the selection; the list scrolls it into view
                    if (event.type != KeyEventType.KeyDown || hits.value.isEmpty() || hitsGen.intValue != queryGen.intValue) return@onPreviewKeyEvent false
                    // Reached only with fresh, non-empty hits, so the modulo below never divides
                    // by zero.
                    when (event.key) {
                        Key.DirectionDown -> {
                            // Both arrows wrap around. With 5 hits, Down from 4 gives 0 and Up
                            // from 0 gives (0 - 1 + 5) % 5 = 4. The timestamp is passed to every
                            // row.
                            selected.intValue = (selected.intValue + 1) % hits.value.size; keyboardMoves.intValue++; keyboardAt.longValue = System.nanoTime(); true
                        }
                        Key.DirectionUp -> {
                            selected.intValue = (selected.intValue - 1 + hits.value.size) % hits.value.size; keyboardMoves.intValue++; keyboardAt.longValue = System.nanoTime(); true
                        }
                        else -> false
                    }
                },
                placeholder = translated("oneconfig.palette.placeholder", "Search mods, settings, keybinds and pages"),
                size = ControlSize.Large,
                bordered = false,
                fontSize = 16.sp,
                requester = requester,
                onSubmit = {
                    if (hitsGen.intValue == queryGen.intValue) {
                        // getOrNull makes an Enter on an empty result list do nothing.
                        hits.value.getOrNull(selected.intValue)?.let { commandPaletteOpen(onClose, shell, hitsGen, queryGen, it) }
                    } else {
                        submitPending.value = true   // this query's search is still running
                    }
                }
            )
            KeyCap(translated("oneconfig.palette.key.escape", "Esc"))
        }

        // Hits are always empty for a blank query, so this area and its divider are hidden then.
        if (query.value.isNotBlank()) {
            // Results.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(theme.borderColor)
            )
            if (hits.value.isEmpty()) {
                Text(
                    text = translated("oneconfig.palette.empty", "Nothing matches \"%s\"", query.value.trim()),
                    color = theme.textColorSecondary,
                    fontSize = 13.sp,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 20.dp)
                )
            } else {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = PaletteResultsHeight)
                        .padding(horizontal = 6.dp),
                    state = listState
                ) {
                    // Hover selects a row only while no scroll is running. Otherwise rows sliding
                    // under a still pointer during a keyboard scroll would take the selection.
                    itemsIndexed(hits.value) { index, hit ->
                        PaletteRow(
                            hit = hit,
                            query = query.value,
                            selected = index == selected.intValue,
                            keyboardAt = keyboardAt.longValue,
                            theme = theme,
                            onHover = { if (!listState.isScrollInProgress) selected.intValue = index },
                            onClick = { commandPaletteOpen(onClose, shell, hitsGen, queryGen, hit) }
                        )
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
            FooterHint(keys = listOf("↑", "↓"), hint = translated("oneconfig.palette.hint.move", "Move"))
            FooterHint(keys = listOf(translated("oneconfig.palette.key.enter", "Enter")), hint = translated("oneconfig.palette.hint.open", "Open"))
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterEnd) {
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
