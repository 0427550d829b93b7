/*
 * Compose helpers for adding hotwires: a generic keyed lazy list with a trailing footer, a
 * bulleted renderer for a plan's lines, and a callback factory that turns an asynchronous result
 * or error into a stored result on the UI thread, then notifies and schedules a refresh.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.shell.pageGutter
import org.melmevik.oneconfig.internal.ui.themes.UITheme

/**
 * Lays out rows in a lazy column inside ScrollContainer, with the footer as the last entry.
 */
@Composable
private fun <T> ResultList(
    items: List<T>,
    key: (T) -> Any,
    footer: @Composable () -> Unit,
    listState: LazyListState = rememberLazyListState(),
    row: @Composable LazyItemScope.(T) -> Unit,
) {
    // The same listState goes to both ScrollContainer and LazyColumn, so they share one scroll
    // position.
    ScrollContainer(listState) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(horizontal = pageGutter),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Keys from key must be unique across items, because LazyColumn rejects duplicate
            // keys.
            items(items, key = key) { item -> row(item) }
            // The footer is a single extra item after every row, so it scrolls with the list.
            item { footer() }
        }
    }
}

/** A plan's lines as a bulleted list. */
@Composable
private fun PlanLines(plan: HotwireBridge.JarPlan, theme: UITheme) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        plan.lines.forEach { line ->
            Text(text = "• $line", color = theme.textColor, fontSize = 13.sp)
        }
    }
}

/** Stores and reports a finished hotwire result on the UI thread. */
private fun planCardResultHandler(outcome: MutableState<HotwireBridge.Result?>, bridge: HotwireBridge): (HotwireBridge.Result?, Throwable?) -> Unit =
    { result, error ->
        Platform.screen().runOnUiThread {
            // When result is null, this relies on error being non-null and wraps it as a failure
            // result.
            val done = result ?: HotwireBridge.failure(error!!)
            outcome.value = done
            notifyHotwireResult(bridge, done)
            // Passes the combined appliedNow and atNextStart values of the finished result to the
            // refresh.
            HotwireUpdates.refreshWhenDone(done.appliedNow + done.atNextStart)
        }
    }
