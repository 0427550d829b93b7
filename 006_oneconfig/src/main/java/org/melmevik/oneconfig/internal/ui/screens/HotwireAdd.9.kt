package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.a11y.Announce
import org.melmevik.oneconfig.api.ui.v1.components.TextButton
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.UITheme

@Composable
private fun ModrinthLoadMore(
    browse: ModrinthBrowse,
    search: List<Pair<HotwireBridge.StoreHit, HotwireBridge.StoreInstalled?>>,
    loaded: Int,
    theme: UITheme,
) {
    // Only offer more while the shown results are the fully loaded ones and more hits remain.
    if (browse.searched == search && browse.offset == browse.loadedFrom && loaded < browse.total) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A failed page load leaves the button in place, so the reason appears above it and
            // the user can retry.
            browse.moreFailed?.let { reason ->
                val failed = translated("oneconfig.page.hotwire.modrinth.more_failed", "Couldn't load more: %s", reason)
                // The failure is announced as well as shown.
                Announce(failed)
                Text(failed, color = theme.textColorSecondary, fontSize = 12.sp)
            }
            val more = translated("oneconfig.page.hotwire.modrinth.more", "Load more")
            // Setting offset to the loaded count requests the next page. While offset differs from
            // loadedFrom, the guard above hides this block, so clicking again can't request a
            // second page.
            TextButton(more, { browse.offset = loaded })
        }
    }
}
