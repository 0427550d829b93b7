package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import org.melmevik.oneconfig.internal.OneConfigConfig
import org.melmevik.oneconfig.internal.ui.api.ConfigData
import org.melmevik.oneconfig.internal.ui.components.canRenderIcon
import org.melmevik.oneconfig.internal.ui.components.resolve
import org.melmevik.oneconfig.internal.ui.navigation.pageRoute
import org.melmevik.oneconfig.internal.ui.navigation.registeredPages
import org.melmevik.oneconfig.internal.ui.navigation.graph.ModConfigRoute
import org.melmevik.oneconfig.internal.ui.navigation.graph.PreferencesGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.ThemesGraph
import org.melmevik.oneconfig.internal.ui.search.GlobalSettingIndex
import org.melmevik.oneconfig.internal.ui.search.SearchCorpus
import org.melmevik.oneconfig.internal.ui.search.SearchRow
import org.melmevik.oneconfig.internal.ui.search.SearchScope
import org.melmevik.oneconfig.internal.ui.search.isShownKeybind
import org.melmevik.oneconfig.internal.ui.search.leadsTo
import org.melmevik.oneconfig.internal.ui.search.searchMatches

// Command palette helpers: highlights the matched text in a title, collects and sorts
// search hits across pages, mods, keybinds and options, and opens a mod or an option.

/** [title] with the first (case-insensitive) occurrence of [query] emphasized, so a row shows what matched. */
private fun highlightMatch(
    title: String,
    query: String,
): AnnotatedString {
    // An empty query would match at index 0 with an empty span, so it is treated as no match and
    // the title is returned unstyled.
    val start = if (query.isEmpty()) -1 else title.indexOf(query, ignoreCase = true)
    if (start < 0) return AnnotatedString(title)
    return buildAnnotatedString {
        append(title.substring(0, start))
        withStyle(SpanStyle(color = Color.White, fontWeight = FontWeight.SemiBold)) {
            append(title.substring(start, start + query.length))
        }
        append(title.substring(start + query.length))
    }
}

/**
 * Builds the palette's result list for [query]: every sidebar page whose title matches (via
 * [searchMatches]), plus the mods, shown keybinds and options that [SearchCorpus] finds.
 * Hits are sorted by group, then by how well their title matches the query.
 */
internal fun paletteHits(query: String): List<PaletteHit> {
    val out = ArrayList<PaletteHit>()
    val seen = HashSet<String>()

    // Adds a hit once per key.
    fun add(hit: PaletteHit) {
        // The first hit added under a key wins, so pages (added first) take precedence over corpus
        // hits with the same key.
        if (seen.add(hit.key)) out.add(hit)
    }

    // Pages: every registered page shown in the sidebar whose title matches.
    for (page in registeredPages().filter { it.showInSidebar }) {
        // A page whose title fails to resolve is left out rather than breaking the whole palette.
        val title = runCatching { page.title.resolve() }.getOrNull() ?: continue
        if (!searchMatches(title, query)) continue
        val route = page.pageRoute()
        add(PaletteHit("page:${page.id}", PaletteGroup.Pages, title, null, page.icon) { nav, _ -> nav.navigate(route) })
    }

    // Mods, keybinds and options come from the search corpus.
    for (document in SearchCorpus.search(query, setOf(SearchScope.Mods, SearchScope.Options, SearchScope.Keybinds))) {
        val title = document.metadata.title ?: continue
        val payload = document.payload
        // A document scoped as Mods whose payload is not ConfigData falls through to the keybind
        // and option checks.
        if (SearchScope.Mods in document.scopes && payload is ConfigData) {
            val icon = payload.icon?.takeIf { canRenderIcon(it) }
            add(PaletteHit("mod:${payload.id}", PaletteGroup.Mods, title, null, icon ?: "settings") { nav, _ -> openMod(payload, nav) })
        } else if (SearchScope.Keybinds in document.scopes) {
            if (!isShownKeybind(payload)) continue
            add(PaletteHit("keybind:${document.id}", PaletteGroup.Keybinds, title, document.metadata.modTitle, "keyboard") { nav, _ -> nav.navigate(org.melmevik.oneconfig.internal.ui.navigation.graph.KeybindsGraph) })
        } else if (SearchScope.Options in document.scopes) {
            // Option documents with no index row, or whose row does not lead to this payload, are
            // dropped.
            val row = GlobalSettingIndex.rowOf(document)?.takeIf { leadsTo(it, payload) } ?: continue
            // Mod title, then the settings group when it has one, e.g. "Mod › Group".
            val location = listOfNotNull(row.modTitle, row.groupLabel?.takeIf { it.isNotBlank() }).joinToString(" › ").takeIf { it.isNotBlank() }
            // OneConfig's own preferences and themes go into the "OneConfig" group.
            val id = row.mod?.id
            val group = if (id != "oneconfig.json" && id != "themes.json") {
                PaletteGroup.ModSettings
            } else {
                PaletteGroup.OneConfig
            }
            add(PaletteHit("option:${document.id}", group, title, location, "settings") { nav, _ -> openOption(row, payload, nav) })
        }
    }

    // sortedWith is stable, so hits with equal group and rank keep the order they were added in.
    val ranked =
        out.sortedWith(
            compareBy<PaletteHit> { it.group.ordinal }.thenBy { matchRank(it.title, query) },
        )
    // Keep the hits of each group together, in group order.
    return ranked
        .groupBy { it.group }
        .values
        .flatten()
}

/** Sort tiebreak within a group: title starts with the query > a word starts with it > contains it > anything else. */
private fun matchRank(
    title: String,
    query: String,
): Int =
    when {
        title.startsWith(query, ignoreCase = true) -> 0
        // Words are split on single spaces only, so "Foo-Bar" ranks 2, not 1, for the query "bar".
        title.split(' ').any { it.startsWith(query, ignoreCase = true) } -> 1
        title.contains(query, ignoreCase = true) -> 2
        else -> 3
    }

private fun openMod(
    mod: ConfigData,
    navigation: ShellNavigation,
) {
    // invoke() returns Unit, which is non-null, so navigation happens only when onOpen is null.
    mod.onOpen?.invoke() ?: navigation.navigate(ModConfigRoute(mod.id))
}

/**
 * 'Enter' on a palette option row: plants [jumpTo] as a one-shot
 * [ShellNavigation.jumpAfterNextNavigation], then opens the row's submenu, OneConfig's
 * preferences or themes page, or the mod's config page.
 */
private fun openOption(
    row: SearchRow,
    jumpTo: Any?,
    navigation: ShellNavigation,
) {
    // A row without a mod does nothing, and no jump is planted for it.
    val id = row.mod?.id ?: return
    // The jump is planted before navigating so that the navigation below is the one that consumes
    // it.
    if (jumpTo != null) navigation.jumpAfterNextNavigation(jumpTo)
    // A row with a submenu opens that submenu of the mod's page.
    if (row.submenu != null) navigation.navigate(ModConfigRoute(id, submenu = row.submenu))
    // Prefs / themes live on dedicated pages.
    else if (id == "oneconfig.json") navigation.navigate(PreferencesGraph)
    else if (id == "themes.json") navigation.navigate(ThemesGraph)
    else navigation.navigate(ModConfigRoute(id))
}

/**
 * Null when no palette keybind is set or it is unbound, so no hint is shown.
 */
fun paletteKeyHint(): String? =
    OneConfigConfig.paletteKeybind
        ?.takeIf { it.isBound }
        ?.displayName()
