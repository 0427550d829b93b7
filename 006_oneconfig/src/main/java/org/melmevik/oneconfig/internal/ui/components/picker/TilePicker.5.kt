package org.melmevik.oneconfig.internal.ui.components.picker

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.internal.ui.components.localizedString
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

/**
 * Computes the grid height needed to fit [count] tiles of [cellSize] at the given
 * [spacing] into [width] minus a [gutter] on each side, capped at [maxHeight].
 * Rows are as tall as the (rounded up) stretched cell width.
 */
fun fittedGridHeight(
    count: Int,
    width: Int,
    cellSize: Int,
    spacing: Int,
    @Suppress("SameParameterValue") gutter: Int,
    maxHeight: Int,
): Int {
    if (count <= 0) return 0
    val available = width - gutter * 2
    // Column count is how many cells plus their gaps fit, never below 1. For example, width 300
    // and gutter 10 give 280; cell 60 and spacing 8 give 288 / 68 = 4 columns.
    val columns = maxOf((available + spacing) / (cellSize + spacing), 1)
    // Cell width is rounded up. For example, (280 - 3*8) / 4 = 64 exactly, so nothing is added.
    val cellWidth = ((available - spacing * (columns - 1)) / columns) +
            (if ((available - spacing * (columns - 1)) % columns > 0) 1 else 0)
    val rows = (count + columns - 1) / columns
    // With 10 tiles there are 3 rows, so the height is 3*64 + 2*8 = 208.
    val totalHeight = rows * cellWidth + (rows - 1) * spacing
    // maxHeight must be non-negative or coerceIn throws.
    return totalHeight.coerceIn(0, maxHeight)
}

/**
 * Full-width box of fixed [height] showing the localized message for [key] centered
 * in the secondary text color.
 */
@Composable
fun PickerMessage(key: String, modifier: Modifier = Modifier, height: Dp = 120.dp) {
    Box(modifier = modifier.fillMaxWidth().height(height), contentAlignment = Alignment.Center) {
        Text(
            text = localizedString(null, key),
            color = LocalTheme.current.textColorSecondary,
            fontSize = LocalTheme.current.typography.small.fontSize,
        )
    }
}

/**
 * Whether [id] can currently be toggled into the selection. Unselecting an already
 * selected entry is always allowed; selecting a new one is limited by [maxEntries]
 * (non-positive values mean no limit, `1` replaces the current selection, and larger
 * values cap the count).
 */
fun canSelect(selected: List<String>, id: String, maxEntries: Int): Boolean {
    if (id in selected) return true
    // A limit of 1 is always allowed because toggleEntry replaces the selection instead of adding
    // to it.
    if (maxEntries <= 0 || maxEntries == 1) return true
    return selected.size < maxEntries
}

fun toggleEntry(selected: List<String>, id: String, maxEntries: Int): List<String> {
    val value = normalizeIds(selected)
    if (id in value) return value - id
    if (maxEntries == 1) return listOf(id)
    // At the cap, the list comes back unchanged.
    if (maxEntries > 0 && value.size >= maxEntries) return value
    return value + id
}

fun normalizeIds(ids: Iterable<String>): List<String> = ids.map { it.trim() }
    .filter { it.isNotEmpty() }
    .distinct()

/**
 * Filters [entries] against a whitespace-separated [query]. Each token is matched
 * case-insensitively against the entry's display name and id, and an entry is kept
 * only if it contains every token.
 * A blank query returns [entries] unchanged.
 */
fun <T : PickerEntry> filterEntries(entries: List<T>, query: String): List<T> {
    val terms = query.trim().lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
    if (terms.isEmpty()) return entries
    return entries.filter { entry ->
        val haystack = entry.displayName.lowercase() + " " + entry.id.lowercase()
        terms.all { haystack.contains(it) }
    }
}
