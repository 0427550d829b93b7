package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.components.KeyCap
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

// Maps the selected hit index to its display row, where each group adds one header row.
private fun rowIndexOf(hits: List<PaletteHit>, selected: Int): Int? {
    // An empty list or a negative selection yields null.
    if (selected !in hits.indices) return null
    var row = 0
    var hitIndex = 0
    var lastGroup: PaletteGroup? = null
    // groupBy keeps groups in first-appearance order and makes each group's hits contiguous, so
    // selected counts hits in this regrouped order.
    for (hit in hits.groupBy { it.group }.values.flatten()) {
        if (hit.group != lastGroup) {
            lastGroup = hit.group
            row++
        }
        // With groups A (2 hits) and B (1 hit), hits 0, 1 and 2 map to rows 1, 2 and 4.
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
