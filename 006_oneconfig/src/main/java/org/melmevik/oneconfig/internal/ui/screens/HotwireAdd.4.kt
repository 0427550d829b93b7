package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import org.melmevik.oneconfig.api.ui.v1.components.EmptyState
import org.melmevik.oneconfig.api.ui.v1.components.ScrollContainer
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.shell.pageGutter
import org.melmevik.oneconfig.internal.ui.shell.pageSearchQuery
import org.melmevik.oneconfig.internal.ui.themes.localTheme

@Composable
private fun UpdatesSource(bridge: HotwireBridge, onUpdate: (HotwireBridge.StoreUpdate) -> Unit) {
    val theme = localTheme.current
    val tick = HotwireBridge.revision
    // Keyed on the revision, so every change to HotwireBridge.revision starts the lookup again;
    // reading it here also recomposes this screen when it changes.
    LaunchedEffect(tick) { HotwireUpdates.ensure() }
    val query = pageSearchQuery().trim()
    // A failed lookup counts as unknown, same as no lookup yet.
    val all = HotwireUpdates.found?.getOrNull()
    when {
        all == null -> UnknownUpdates(Modifier.fillMaxWidth())
        // An empty list means a finished lookup found nothing, unlike null.
        all.isEmpty() -> EmptyState(
            text = translated("oneconfig.page.hotwire.updates.none", "Everything is up to date."),
            modifier = Modifier.fillMaxWidth(),
            iconName = "check-circle"
        )
        else -> {
            // A blank query, such as "  " after trimming, keeps every entry. Otherwise the query
            // matches the name or the modId, ignoring case.
            val shown = all.filter { query.isEmpty() || it.name.contains(query, ignoreCase = true) || it.modId.contains(query, ignoreCase = true) }
            if (shown.isEmpty()) EmptyState(translated("oneconfig.page.hotwire.no_match", "Nothing matches."), Modifier.fillMaxWidth(), iconName = "search")
            else ResultList(shown, { it.id }) { UpdateRow(bridge, onUpdate, theme, it) }
        }
    }
}

@Composable
private fun <T> ResultList(
    items: List<T>,
    key: (T) -> Any,
    footer: @Composable () -> Unit = {},
    listState: LazyListState = rememberLazyListState(),
    row: @Composable RowScope.(T) -> Unit
) {
    ScrollContainer(listState, Modifier.fillMaxSize(), pageGutter) {
        LazyColumn(state = listState) {
            // Keys must be unique across the list, since LazyColumn rejects a repeated key, so two
            // updates sharing an id would fail.
            items(items, key = key) { item -> Row { row(item) } }
            // The footer is always added as the last item, even when it is the empty default.
            item { footer() }
        }
    }
}
