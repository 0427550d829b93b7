package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Lays out one island row: a fixed leading slot, a divider, centred content, then optional
 * trailing content.
 */
@Composable
private fun IslandScaffold(
    leading: @Composable () -> Unit,
    trailing: @Composable () -> Unit = {},
    content: @Composable RowScope.() -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(ISLAND_ROW),
        horizontalArrangement = Arrangement.spacedBy(ISLAND_PADDING),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Fixed-width slot for the leading control.
        Box(Modifier.width(ISLAND_LEADING_WIDTH), contentAlignment = Alignment.CenterStart) { leading() }
        IslandDivider()
        // Weight 1f takes all width left after the leading slot and the trailing content, so the
        // middle controls stay centred between them and the trailing content is pushed to the
        // row's end.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(ISLAND_PADDING, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
            content = content,
        )
        trailing()
    }
}

@Composable
fun IslandIdleRow(
    onAdd: () -> Unit,
    onSearch: () -> Unit,
    onPreferences: () -> Unit,
    onCollapse: () -> Unit,
) {
    IslandScaffold(
        leading = {},
        trailing = {

        },
    ) {

    }
}
