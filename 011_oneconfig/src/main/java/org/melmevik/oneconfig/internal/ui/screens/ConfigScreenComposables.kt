/*
 * Small composables for the config screen: a wrapper that only runs the content it is given,
 * several entry points that emit nothing, and a row builder for config list entries.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.melmevik.oneconfig.internal.ui.search.ConfigListEntry

@Composable
internal fun contentWrapper(content: @Composable () -> Unit) {
    content()
}

@Composable
internal fun RowScope.emptyRowEntryA() {}

@Composable
internal fun RowScope.emptyRowEntryB() {}

@Composable
internal fun emptyComposableEntry() {}

@Composable
internal fun RowScope.emptyRowEntryC() {}

/**
 * The remembered function reference stays the same object across recompositions, so ConfigListRow
 * gets an unchanged action each time.
 */
@Composable
internal fun ConfigListEntryRow(it: ConfigListEntry) = ConfigListRow(it, remember { ::configListRowAction })
