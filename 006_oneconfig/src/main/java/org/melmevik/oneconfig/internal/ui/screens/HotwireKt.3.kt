package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.components.Checkbox
import org.melmevik.oneconfig.api.ui.v1.components.TooltipBox
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.UITheme
import org.melmevik.oneconfig.internal.ui.themes.accent

// Content of a single mod tile, in its list and grid layouts.
// Uses these members, declared elsewhere in this file:
//   @Composable fun ModIcon(bridge: HotwireBridge, id: String, version: String, size: Int)
//   @Composable private fun hotwireTileTooltip(theme: UITheme)
@Composable
private fun BoxScope.hotwireTileContent(
    list: Boolean,
    mod: HotwireBridge.ModState,
    hasUpdate: Boolean,
    selected: Boolean,
    iconAlpha: Float,
    textColor: Color,
    theme: UITheme,
    bridge: HotwireBridge,
    onToggle: () -> Unit,
) {
    if (list) {
        Row(
            Modifier.fillMaxSize().padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The new checked value from the checkbox is ignored; onToggle flips the state, and
            // the box shows whatever `selected` holds on the next composition.
            Checkbox(checked = selected, onCheckedChange = { onToggle() }, name = mod.name)
            // Only the icon is faded; the name keeps its full textColor.
            Box(Modifier.alpha(iconAlpha)) {
                ModIcon(bridge, mod.id, mod.version, 36)
            }
            // Weight 1 gives the name column whatever width is left, so long names and bylines are
            // cut with an ellipsis while the update label and version stay at the right edge.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(mod.name, fontSize = 14.sp, color = textColor, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The byline is shown only when the mod lists non-blank authors.
                val author = mod.authors?.takeIf { it.isNotBlank() }
                if (author != null) {
                    Text(translated("oneconfig.header.byline", "by %s", author), fontSize = 12.sp, color = theme.textColorSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            if (hasUpdate) {
                // The list layout spells the update out as text, while the grid layout shows a
                // corner marker with a tooltip instead.
                Text(translated("oneconfig.page.hotwire.update_available", "Update available"), fontSize = 12.sp, color = accent, maxLines = 1)
            }
            // A blank version string leaves no empty text in the row.
            if (mod.version.isNotBlank()) {
                Text(mod.version, fontSize = 12.sp, color = theme.textColorSecondary, maxLines = 1)
            }
        }
    } else {
        // The corner overlays below are placed after this column in the same BoxScope, so they
        // draw on top of the icon and name.
        Column(
            Modifier.fillMaxSize().padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(Modifier.alpha(iconAlpha)) {
                ModIcon(bridge, mod.id, mod.version, 56)
            }
            Text(mod.name, fontSize = 13.sp, color = textColor, maxLines = 1, overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
        }
        // Selection checkbox in the top-left corner of the tile.
        Box(Modifier.align(Alignment.TopStart).padding(8.dp)) {
            // As in the list layout, onToggle decides the new state rather than the value the
            // checkbox reports.
            Checkbox(checked = selected, onCheckedChange = { onToggle() }, name = mod.name)
        }
        // Update marker in the top-right corner, explained by a tooltip.
        if (hasUpdate) {
            Box(Modifier.align(Alignment.TopEnd).padding(10.dp)) {
                TooltipBox(translated("oneconfig.page.hotwire.update_available", "Update available")) {
                    hotwireTileTooltip(theme)
                }
            }
        }
    }
}
