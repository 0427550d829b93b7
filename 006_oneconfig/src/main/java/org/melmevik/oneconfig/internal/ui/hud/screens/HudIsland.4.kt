package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.internal.ui.components.rememberSvgResourcePainter
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

@Composable
private fun Wordmark(modifier: Modifier = Modifier) {
    val theme = LocalTheme.current
    // Nothing is drawn when the theme's logo can't be loaded
    val painter = rememberSvgResourcePainter(theme.logoPath) ?: return
    Image(
        painter = painter,
        contentDescription = null,
        modifier = modifier.size(132.dp, 15.dp),
    )
}

@Composable
internal fun IslandBrand() {
    Row(
        modifier = Modifier.padding(start = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        BrandMark(size = 22.dp)
        Wordmark()
    }
}
