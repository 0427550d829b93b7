package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudPreset
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.search.SearchCorpus
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

/**
 * Search results of the HUD island: the hits for [query], computed live from [providers], or a
 * "no results" note when nothing matches. Nothing is shown for a blank query.
 */

@Composable
fun IslandSearchResults(
    query: String,
    providers: Collection<Hud>,
    hudLabel: (Hud) -> String,
    submittedQuery: String?,
    onSubmitHandled: () -> Unit,
    onHud: (Hud) -> Unit,
    onHudMod: (Hud) -> Unit,
    onPreset: (HudPreset) -> Unit,
    modifier: Modifier = Modifier,
) {
    val theme = LocalTheme.current
    val hits = remember { mutableStateOf(emptyList<IslandHit>()) }
    // Which query the standing `hits` answer. Blank until the first search completes; set to
    // null while the next one runs, so a result is never pinned to a query it wasn't computed for.
    val hitsQuery = remember { mutableStateOf<String?>("") }
    val revision = SearchCorpus.revision

    // Content is computed live, so the search reruns whenever the typed query, the providers or
    // the search corpus revision change. Runs on a worker dispatcher so the UI thread stays free
    // no matter how many entries there are.
    LaunchedEffect(query, providers, revision) {
        hitsQuery.value = null
        hits.value = if (query.isBlank()) emptyList()
        else withContext(Dispatchers.Default) { search(query, providers, hudLabel) }
        // This runs only after hits is assigned. If a newer key cancels the effect during the
        // search, hitsQuery stays null until the rerun completes.
        hitsQuery.value = query
    }

    /** Activates the hit for the current query. */
    fun IslandHit.activate() {
        activate(query, onHud, onHudMod, onPreset, hitsQuery)
    }

    // Enter activates the top hit — but only once the results being looked at answer the query
    // that was submitted. Without that guard, Enter on a query typed this frame would act on the
    // previous query's stale top hit or its empty list.
    LaunchedEffect(submittedQuery, hitsQuery.value) {
        val submitted = submittedQuery ?: return@LaunchedEffect
        // Returning here without consuming the submission keeps it pending. This effect is keyed
        // on hitsQuery, so it runs again once the search for the current query lands.
        if (hitsQuery.value != query) return@LaunchedEffect
        // The submission is consumed even when it no longer matches the typed text, so an Enter
        // for an older query is dropped rather than replayed later.
        onSubmitHandled()
        if (submitted == query) {
            hits.value.firstOrNull()?.activate()
        }
    }

    // The early return comes after both effects, so they stay registered while the query is blank.
    if (query.isBlank()) return

    // This also holds while a search is running if the previous results were empty.
    if (hits.value.isEmpty()) {
        Text(
            text = translated("oneconfig.hud.island.no_results", "Nothing matches that search."),
            modifier = modifier.padding(horizontal = 14.dp, vertical = 14.dp),
            color = theme.textColorSecondary,
            fontSize = 12.sp,
        )
        return
    }

    LazyColumn(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // hit.key must be unique within the list, or LazyColumn rejects the items. Row 0 is marked
        // selected because Enter activates the first hit.
        itemsIndexed(
            items = hits.value,
            key = { _, hit -> hit.key },
            contentType = { _, hit -> hit.contentType },
        ) { index, hit ->
            IslandSearchRow(
                hit = hit,
                query = query,
                selected = index == 0,
                theme = theme,
                wholeWord = false,
                onClick = { hit.activate() },
            )
        }
    }
}
