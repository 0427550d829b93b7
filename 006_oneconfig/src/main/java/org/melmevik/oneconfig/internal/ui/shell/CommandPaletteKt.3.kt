package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.internal.ui.api.ConfigData
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.navigation.graph.KeybindsGraph
import org.melmevik.oneconfig.internal.ui.search.SearchRow
import org.melmevik.oneconfig.internal.ui.themes.UITheme

/** A changed query starts a new generation, resets the selection and drops a pending submit. */
private fun onQueryChange(
    query: MutableState<String>,
    queryGen: MutableIntState,
    selected: MutableIntState,
    submitPending: MutableState<Boolean>,
    it: String
) {
    if (it != query.value) {
        // Bumping the generation leaves hitsGen behind until matching hits arrive, which blocks
        // hover selection on stale rows.
        queryGen.intValue = queryGen.intValue + 1
        selected.intValue = 0
        submitPending.value = false
    }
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
    var idx = 0
    for ((group, rows) in hits.value.groupBy { it.group }) {
        // The prefix keeps header keys apart from hit keys, since LazyList keys must be unique.
        item("group:${group.key}") {
            Text(
                group.label.uppercase(),
                Modifier.padding(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 4.dp),
                theme.textColorSecondary,
                11.sp, fontWeight = FontWeight.Medium
            )
        }
        for (hit in rows) {
            // i counts across all groups in grouped display order, so selected indexes the rows as
            // shown; groupBy keeps groups in first-seen order.
            val i = idx++
            item(hit.key) {
                PaletteRow(
                    hit = hit,
                    query = query.value.trim(),
                    highlighted = i == selected.intValue,
                    onHover = {
                        // Hover only selects once keyboard input has been quiet for 400 ms, the list
                        // isn't scrolling and the hits belong to the current query.
                        if (System.nanoTime() - keyboardAt.longValue > 400_000_000L &&
                            !listState.isScrollInProgress &&
                            hitsGen.intValue == queryGen.intValue
                        ) selected.intValue = i
                    },
                    onClick = { open(hit) }
                )
            }
        }
    }
    item("bottom") { }
}

/**
 * Returns a deferred action that receives navigation and search when run; this one ignores search.
 */
private fun navigateToRoute(route: Any): (ShellNavigation, ShellSearch) -> Unit = { nav, _ ->
    nav.navigate(route)
}

private fun openModPayload(payload: Any): (ShellNavigation, ShellSearch) -> Unit = { nav, _ ->
    openMod(payload as ConfigData, nav)
}

private fun openKeybinds(topic: String): (ShellNavigation, ShellSearch) -> Unit = { nav, search ->
    nav.navigate(KeybindsGraph)
    search.update(topic)
}

private fun openOptionPayload(row: SearchRow, data: Any): (ShellNavigation, ShellSearch) -> Unit = { nav, _ ->
    openOption(row, data, nav)
}
