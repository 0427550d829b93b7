package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.components.ProgressBar
import org.melmevik.oneconfig.api.ui.v1.components.TextButton
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

@Composable
private fun PlanLoading(bridge: HotwireBridge, tag: String, onCancel: () -> Unit) {
    val theme = LocalTheme.current
    val download = rememberDownloadWatch(bridge, tag)
    val progress = download.progress
    // The conversion truncates rather than rounds, so a fraction of 0.457 shows as 45.
    val percent = (download.fraction * 100).toInt()

    Text(
        when {
            // A null progress means no download has started yet, so no percentage or pause button
            // is shown.
            progress == null -> translated("oneconfig.page.hotwire.switch.checking", "Checking what this changes…")
            progress.paused -> translated("oneconfig.page.hotwire.add.paused", "Paused at %s%%", percent)
            else -> translated("oneconfig.page.hotwire.add.downloading", "Downloading… %s%%", percent)
        },
        color = theme.textColorSecondary,
        fontSize = 14.sp,
    )
    // The bar only appears once a download is under way.
    if (progress != null) {
        ProgressBar(progress = download.fraction, modifier = Modifier.fillMaxWidth())
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        if (progress != null) {
            // Clicking sends the opposite of the current paused state, so the same button pauses a
            // running download and resumes a paused one.
            TextButton(
                text = if (progress.paused) {
                    translated("oneconfig.page.hotwire.add.resume", "Resume")
                } else {
                    translated("oneconfig.page.hotwire.add.pause", "Pause")
                }, onClick = { bridge.pauseDownloads(tag, !progress.paused) })
        }
        // Cancel is offered in every state, including while still checking.
        TextButton(text = translated("oneconfig.page.hotwire.add.cancel", "Cancel"), onClick = onCancel)
    }
}
