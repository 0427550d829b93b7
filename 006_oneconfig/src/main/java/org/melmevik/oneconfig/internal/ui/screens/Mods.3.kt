package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.components.Divider
import org.melmevik.oneconfig.api.ui.v1.components.SectionChevron
import org.melmevik.oneconfig.api.ui.v1.components.SectionHeader
import org.melmevik.oneconfig.internal.ui.api.ConfigData
import org.melmevik.oneconfig.internal.ui.api.ConfigSource
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge
import org.melmevik.oneconfig.internal.ui.api.ModGridEntry
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.asRenderText
import org.melmevik.oneconfig.internal.ui.components.canRenderIcon
import org.melmevik.oneconfig.internal.ui.components.localizedLabel
import org.melmevik.oneconfig.internal.ui.navigation.graph.HotwireGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.ModConfigRoute
import org.melmevik.oneconfig.internal.ui.search.searchMatches
import org.melmevik.oneconfig.internal.ui.shell.ShellNavigation
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

@Composable
private fun ModTypeHeader(
    entry: ModGridEntry.Header,
    modifier: Modifier = Modifier,
    onToggle: () -> Unit,
) {
    val theme = LocalTheme.current
    val secondary = theme.textColorSecondary
    val title = entry.type.title.localizedLabel() ?: entry.type.title
    // Only keep the icon when it can actually be drawn
    val icon = remember(entry.type.icon) { entry.type.icon?.takeIf { it.canRenderIcon() } }
    SectionHeader(
        title = title,
        modifier = modifier,
        onToggle = onToggle,
        contentPadding = PaddingValues(0.dp),
        trailing = { _, _ ->
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // This divider and the last one take equal weight, so the label group stays
                // centred.
                Divider(Modifier.weight(1f))
                icon?.let { Icon(it, tint = secondary, modifier = Modifier.size(14.dp)) }
                Text(text = title, color = secondary, fontSize = 11.sp, fontWeight = FontWeight.Medium)
                // The count only shows while collapsed and non-empty, e.g. "(3)".
                if (!entry.expanded && entry.cardCount > 0) {
                    Text(text = "(${entry.cardCount})", color = secondary, fontSize = 11.sp)
                }
                SectionChevron(entry.expanded)
                Divider(Modifier.weight(1f))
            }
        },
    )
}

/**
 * Null fields are dropped, and a match in any remaining field is enough.
 */
private fun ConfigData.matchesFilter(query: String): Boolean =
    listOfNotNull(title.asRenderText(), id, description, authors).any { it.searchMatches(query, 0) }

/**
 * Headers are skipped; returns the first card whose id matches, or null.
 */
private fun List<ModGridEntry>.cardData(id: Any): ConfigData? = firstNotNullOfOrNull {
    (it as? ModGridEntry.Card)?.data?.takeIf { data -> data.id == id }
}

/**
 * Precedence is the Hotwire graph, then the mod's own callback, then the config route for OC
 * sources; any other mod opens nothing.
 */
private fun openModCard(mod: ConfigData, navigation: ShellNavigation) {
    // Read once into a local so the null check below and the call use the same value.
    val onOpen = mod.onOpen
    // The Hotwire id only takes this path while a bridge instance exists; otherwise it falls
    // through to the checks below.
    if (mod.id == "hotwire" && HotwireBridge.instance != null) {
        navigation.navigate(HotwireGraph)
    } else if (onOpen != null) {
        onOpen()
    } else if (mod.source == ConfigSource.OC) {
        navigation.navigate(ModConfigRoute(mod.id))
    }
}
