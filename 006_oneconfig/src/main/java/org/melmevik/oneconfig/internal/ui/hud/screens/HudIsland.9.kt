package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.internal.ui.api.ConfigRegistry
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.themes.localTheme

// Icon for a mod: the HUD manager's icon first, then the config's icon, else the generic "qol" icon.
private fun libraryIcon(modId: String?): String {
    // A null modId skips both lookups and always yields "qol".
    if (modId != null) {
        val fromHud = HudManager.iconFor(modId)
        if (fromHud != null) return fromHud
        val cfg = ConfigRegistry.findById(modId)
        val fromConfig = cfg?.icon
        if (fromConfig != null) return fromConfig
    }
    return "qol"
}

@Composable
fun IslandFooter(left: String, right: String?) {
    val theme = localTheme.current
    // SpaceBetween pins the left text to the start edge and the right text to the end edge. When
    // the right text is absent, the left text still sits at the start.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 14.dp, top = 4.dp, end = 10.dp, bottom = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = left,
            color = theme.textColorSecondary,
            fontSize = 11.sp,
            maxLines = 1,
        )
        // Only null hides the right text. An empty string still adds a second child to the row.
        if (right != null) {
            Text(
                text = right,
                color = theme.textColorSecondary,
                fontSize = 11.sp,
                maxLines = 1,
            )
        }
    }
}
