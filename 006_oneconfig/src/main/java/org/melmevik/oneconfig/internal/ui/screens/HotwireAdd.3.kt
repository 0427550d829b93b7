/*
 * Renders the Modrinth store browser for adding mods, fed by the bridge and keeping its paging
 * state in the caller-owned ModrinthBrowse so it survives recomposition. A pending downloads
 * warning takes over the whole view until dismissed. Otherwise one effect fetches the first page
 * whenever the search key changes and appends later pages when the list footer advances the
 * offset. Hits are then filtered against installed, queued and updatable entries before reaching
 * StoreCard, which routes to onInstall or onUpdate.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.components.Chip
import org.melmevik.oneconfig.api.ui.v1.components.EmptyState
import org.melmevik.oneconfig.api.ui.v1.components.LoadState
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.shell.pageGutter
import org.melmevik.oneconfig.internal.ui.shell.pageSearchQuery
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

// The Modrinth source: category chips, the update-aware result list and the
// loading, error and empty states.
@Composable
private fun ModrinthSource(
    bridge: HotwireBridge,
    browse: ModrinthBrowse,
    onInstall: (HotwireBridge.StoreHit) -> Unit,
    onUpdate: (HotwireBridge.StoreUpdate, HotwireBridge.StoreHit) -> Unit,
) {
    val bridgeRevision = HotwireBridge.revision

    // Re-read whenever the bridge revision changes
    var warning by remember(bridgeRevision) { mutableStateOf(bridge.downloadsWarning()) }
    // Returning early hides everything below; dismissing clears the state, so the next
    // recomposition draws the browser until a new revision re-reads the warning.
    warning?.let { prompt ->
        OpeningPromptCard(prompt) { warning = null }
        return
    }

    val query = pageSearchQuery().trim()
    // Remembered without keys, so the category list is read once per composition even when the
    // bridge revision changes.
    val categories = remember { bridge.storeCategories() }
    // Lists compare by content, so this key matches fetchedKey only when query, category and
    // revision are all unchanged.
    val search = listOf(query, browse.category, HotwireBridge.revision)
    // Bumping retries reruns the effect even when the search and offset are unchanged.
    LaunchedEffect(search, browse.offset, browse.retries) {
        // fetchedKey is only written on success, so after a failed first page the same search
        // keeps taking this branch.
        if (browse.hits == null || browse.fetchedKey != search) {
            // A new search starts again from the first page
            browse.hits = null
            browse.total = 0
            browse.fetched = 0
            bridge.storePage(query, category = browse.category).fold(
                {
                    browse.fetchedKey = search
                    browse.fetched = it.hits.size
                    browse.total = it.total
                    browse.hits = Result.success(it.hits)
                    // Changing offset restarts this effect, but with hits set and the key
                    // matching, 0 is below fetched and nothing is requested.
                    browse.offset = 0
                },
                { browse.hits = Result.failure(it) },
            )
        } else if (browse.offset >= browse.fetched) {
            // The footer asked for the page after the ones already fetched
            bridge.storePage(query, offset = browse.offset, category = browse.category).fold(
                {
                    browse.fetched += it.hits.size
                    browse.total = it.total
                    // A failure in this branch replaces the accumulated pages, so a retry starts
                    // again from the first page.
                    browse.hits = Result.success(browse.hits?.getOrNull().orEmpty() + it.hits)
                },
                { browse.hits = Result.failure(it) },
            )
        }
    }

    // Look for updates again whenever the bridge revision changes
    LaunchedEffect(HotwireBridge.revision) { HotwireUpdates.load() }

    // The chip whose name matches the chosen group is selected, otherwise the first one
    val group = categories.find { it.name == browse.group } ?: categories.firstOrNull()
    Row(
        modifier = Modifier.padding(horizontal = pageGutter),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A category with several parts gets a section label; one part uses that part's label;
        // none falls back to the name. Choosing it selects its first part, which changes the
        // search key and refetches.
        categories.forEach { category ->
            Chip(
                label = when { category.parts.size > 1 -> categoryLabel(category.name, section = true); else -> categoryLabel(category.parts.singleOrNull() ?: category.name) },
                selected = group?.name == category.name,
                onClick = {
                    browse.group = category.name
                    browse.category = category.parts.firstOrNull() ?: category.name
                },
            )
        }
    }
    group?.parts?.takeIf { it.size > 1 }?.let { parts ->
        Row(
            modifier = Modifier.padding(horizontal = pageGutter),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            parts.forEach { part ->
                Chip(
                    label = categoryLabel(part),
                    selected = browse.category == part,
                    onClick = { browse.category = part },
                )
            }
        }
    }

    val theme = LocalTheme.current
    val hits = browse.hits
    when {
        hits == null -> EmptyState(translated("oneconfig.page.hotwire.modrinth.loading", "Searching Modrinth…"), Modifier.fillMaxWidth(), state = LoadState.Loading)
        // The retry action clears hits, which shows loading, and increments retries so the fetch
        // effect runs again.
        hits.isFailure ->
            EmptyState(
                message = translated("oneconfig.page.hotwire.modrinth.failed", "Couldn't reach Modrinth"),
                modifier = Modifier.fillMaxWidth(),
                state = LoadState.Error(hits.exceptionOrNull()?.let { it.cause ?: it }?.message.orEmpty()),
            ) {
                browse.hits = null
                browse.retries++
            }
        else -> {
            // Updates count as none while they are still loading or if their check failed.
            val updates = HotwireUpdates.found?.getOrNull().orEmpty()

            // Hits already installed or queued are left out unless an update is available
            val shown =
                remember(hits, updates) {
                    // Only success reaches this branch, so getOrThrow returns the list.
                    hits.getOrThrow().mapNotNull { hit ->
                        val update = updates.find { it.projectId == hit.projectId }
                        if (update == null && (hit.installed || hit.queued)) null else hit to update
                    }
                }
            // An empty list only counts as empty once every page has been fetched
            val fetched = browse.fetched
            when {
                // If a page filters down to nothing while total is still higher, the list is drawn
                // empty so its footer can fetch the next page.
                shown.isEmpty() && fetched >= browse.total ->
                    EmptyState(
                        message = translated(
                            "oneconfig.page.hotwire.modrinth.none",
                            "Nothing to add here. Mods you have or are adding at next launch are left out.",
                        ),
                        modifier = Modifier.fillMaxWidth(),
                        icon = "search",
                    )

                else -> {
                    // Once shown, the footer asks for the next page while more remain
                    val footer: @Composable () -> Unit = {
                        if (fetched < browse.total) {
                            // Keyed on fetched, each new page count sets the offset once, which
                            // restarts the fetch effect for the following page.
                            LaunchedEffect(search, fetched) { browse.offset = fetched }
                            EmptyState(translated("oneconfig.page.hotwire.modrinth.loading", "Searching Modrinth…"), Modifier.fillMaxWidth(), state = LoadState.Loading)
                        }
                    }
                    // Items are keyed by slug, and browse.list keeps the scroll position across
                    // recompositions.
                    ResultList(
                        shown,
                        { it.first.slug },
                        footer,
                        browse.list,
                    ) { (hit, update) ->
                        StoreCard(
                            hit = hit,
                            actionLabel = if (update != null) translated("oneconfig.page.hotwire.modrinth.update", "Update") else null,
                        ) {
                            // Tapping a card installs it, or updates it when an update was paired
                            // with that hit.
                            if (update != null) onUpdate(update, hit) else onInstall(hit)
                        }
                    }
                }
            }
        }
    }
}
