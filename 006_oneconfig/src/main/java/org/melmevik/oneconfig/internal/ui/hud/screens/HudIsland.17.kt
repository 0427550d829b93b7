/*
 * Builds the list items for two modes of a lazy list: a library sidebar and grouped search
 * results. The sidebar emits two shortcut rows, a divider with a "Mods" heading, then one row per
 * mod entry. A mod row is highlighted only when the filter is BY_MOD, its id matches activeModId
 * and otherSelected is false. Search results emit one heading per kind that has hits, followed by
 * that kind's rows.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudPreset
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.UITheme

/** MULTI-MOD MODE sidebar content: library filter shortcuts + the mod list. */
private fun LazyListScope.islandLibrarySidebar(
    mods: List<Triple<String?, Int, Int>>,
    total: Int,
    filter: LibraryFilter,
    activeModId: String?,
    otherSelected: Boolean,
    onAll: () -> Unit,
    onOnScreen: () -> Unit,
    onScreen: Int,
    onMod: (String?) -> Unit,
    theme: UITheme,
) {
    item {
        // Highlighted only when the filter is ALL, no mod is active and otherSelected is false;
        // the count shown is total.
        IslandShortcutRow(translated("oneconfig.hud.island.shortcut.all", "All Elements"), total, filter == LibraryFilter.ALL && activeModId == null && !otherSelected) { onAll() }
    }
    item {
        // The highlight here depends on the filter alone, ignoring activeModId and otherSelected.
        IslandShortcutRow(translated("oneconfig.hud.island.shortcut.on_screen", "On Screen"), onScreen, filter == LibraryFilter.ON_SCREEN) { onOnScreen() }
    }
    item {
        Column {
            // A 1dp line in the border colour, inset 10dp on each side, separates the shortcuts
            // from the mod list.
            Box(Modifier.padding(horizontal = 10.dp, vertical = 8.dp).fillMaxWidth().height(1.dp).background(theme.borderColor))
            Text(
                translated("oneconfig.hud.island.mods_heading", "Mods").uppercase(), modifier = Modifier.padding(start = 10.dp, top = 4.dp, bottom = 8.dp),
                fontSize = 11.sp, color = theme.textColorSecondary,
            )
        }
    }
    // Mods without an id share the empty key.
    items(mods, key = { it.first ?: "" }) { (id, _, count) ->
        IslandMenuItem(id, count, selected = filter == LibraryFilter.BY_MOD && activeModId == id && !otherSelected, showSubtitle = true) { onMod(id) }
    }
}

/** SEARCH MODE results: hits grouped by kind, each row activates its hit. */
private fun LazyListScope.islandSearchResults(
    hits: List<IslandHit>,
    theme: UITheme,
    query: String,
    onHud: (Hud) -> Unit,
    onHudMod: (String) -> Unit,
    onPreset: (HudPreset) -> Unit,
    hitsQuery: MutableState<String>,
) {
    // groupBy keeps each kind's hits in their original order, and kinds with no hits get no map
    // entry.
    val grouped = hits.groupBy { it.kind }
    // Iterating the enum entries fixes section order to declaration order, and skipping missing
    // kinds avoids empty headings.
    IslandHitKind.entries.forEach { kind ->
        val list = grouped[kind] ?: return@forEach
        val top = 10.dp
        item {
            Text(
                kind.label.uppercase(), modifier = Modifier.padding(start = 10.dp, top = top, bottom = 6.dp),
                fontSize = 11.sp, color = theme.textColorSecondary,
            )
        }
        // The index in the key keeps two hits with the same kind, title and subtitle distinct, for
        // example at indices 0 and 1.
        list.forEachIndexed { index, hit ->
            item(key = "${hit.kind}/$index/${hit.title}/${hit.subtitle}") {
                // A click passes the current query, the callbacks, hitsQuery and the hit to
                // islandSearchActivate.
                SearchHitRow(hit) { islandSearchActivate(query, onHud, onHudMod, onPreset, hitsQuery, hit) }
            }
        }
    }
}
