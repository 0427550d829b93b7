package org.melmevik.oneconfig.internal.ui.hud.screens

import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudGroups
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.api.hud.v1.HudPreset
import org.melmevik.oneconfig.api.ui.v1.OneConfigUI
import org.melmevik.oneconfig.api.ui.v1.page.OneConfigDestination
import org.melmevik.oneconfig.api.ui.v1.page.OneConfigPages
import org.melmevik.oneconfig.internal.ui.api.ConfigData
import org.melmevik.oneconfig.internal.ui.components.canRenderIcon
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.hud.HudModCardData
import org.melmevik.oneconfig.internal.ui.hud.getLibraryConfigId
import org.melmevik.oneconfig.internal.ui.hud.isCompatHud
import org.melmevik.oneconfig.internal.ui.hud.modNameFor
import org.melmevik.oneconfig.internal.ui.navigation.graph.KeybindsGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.ModConfigRoute
import org.melmevik.oneconfig.internal.ui.navigation.graph.ModsGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.PreferencesGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.ThemesGraph
import org.melmevik.oneconfig.internal.ui.search.GlobalSettingIndex
import org.melmevik.oneconfig.internal.ui.search.SearchCorpus
import org.melmevik.oneconfig.internal.ui.search.SearchRow
import org.melmevik.oneconfig.internal.ui.search.SearchScope
import org.melmevik.oneconfig.internal.ui.search.isShownKeybind
import org.melmevik.oneconfig.internal.ui.search.leadsTo
import org.melmevik.oneconfig.internal.ui.shell.ShellController

/**
 * The search half of the island. The query is run through the [SearchCorpus] over the HUD, mod,
 * option and keybind scopes, and each document becomes at most one hit: a HUD that is still among
 * [providers], a HUD preset that can be added, a mod, a shown keybind or an option row. The
 * [hudLabel] the caller passes in gives a HUD hit its title. Hits are kept once per key and grouped
 * by their kind.
 */
internal fun islandSearchHits(
    query: String,
    providers: Collection<Hud>,
    hudLabel: (Hud) -> String,
): List<IslandHit> {
    // A HUD the corpus hands back must still be a registered provider to become a HUD hit.
    val known = HashSet(providers)
    val hits = ArrayList<IslandHit>()
    // Keys are prefixed by kind, so a mod and an option with the same id never collide.
    val seen = HashSet<String>()
    val scopes = setOf(SearchScope.Huds, SearchScope.Mods, SearchScope.Options, SearchScope.Keybinds)
    for (document in SearchCorpus.search(query, scopes)) {
        val payload = document.payload
        val hit = when {
            // A Hud missing from known is not dropped here. It falls through to the scope branches
            // below, which may still turn it into another kind of hit.
            payload is Hud && payload in known -> {
                // A compat HUD counts as on screen only if this very instance is active. Any other
                // HUD counts as on screen when a HUD of its class is present.
                val onScreen = if (isCompatHud(payload)) payload in HudManager.activeInstances else HudManager.hasHudOfType(payload::class.java)
                IslandHit(
                    key = "hud:${System.identityHashCode(payload)}",
                    kind = IslandHitKind.Huds,
                    title = hudLabel(payload),
                    sub = listOfNotNull(payload.configId?.let(::modNameFor), if (onScreen) translated("oneconfig.hud.island.on_screen", "On screen") else null)
                        .joinToString("  ·  ")
                        .takeIf { it.isNotBlank() },
                    icon = "hud",
                    hud = payload,
                )
            }
            payload is HudPreset -> {
                // A preset that can't be added is left out rather than offered to do nothing.
                if (!HudGroups.canAdd(payload)) continue
                IslandHit(
                    key = "preset:${payload.id}",
                    kind = IslandHitKind.Huds,
                    title = payload.name,
                    sub = listOfNotNull(payload.libraryConfigId?.let(::modNameFor), translated("oneconfig.hud.island.group_title", "%d HUDs", payload.members.size))
                        .joinToString("  ·  "),
                    icon = payload.icon?.takeIf(::canRenderIcon) ?: "group",
                    preset = payload,
                )
            }
            // The branch order decides the kind. A document in several scopes becomes a mod hit
            // before a keybind hit, and a keybind hit before an option hit.
            SearchScope.Mods in document.scopes && payload is ConfigData -> {
                // A mod document with no title yields no hit, and the loop moves on.
                val title = document.metadata.title ?: continue
                IslandHit(
                    key = "mod:${payload.id}",
                    kind = IslandHitKind.Mods,
                    title = title,
                    sub = null,
                    icon = payload.icon?.takeIf(::canRenderIcon) ?: "settings",
                    cardHud = (payload as? HudModCardData)?.hud,
                ) { openMod(payload) }
            }
            SearchScope.Keybinds in document.scopes -> {
                // Keybinds that are not shown are skipped, even when their text matches.
                if (!payload.isShownKeybind) continue
                val title = document.metadata.title ?: continue
                IslandHit(
                    key = "keybind:${document.id}",
                    kind = IslandHitKind.Keybinds,
                    title = title,
                    sub = document.metadata.modTitle,
                    icon = "keyboard",
                ) { openKeybind(title) }
            }
            SearchScope.Options in document.scopes -> {
                val title = document.metadata.title ?: continue
                // A row that does not lead to this payload would open the wrong place, so the
                // document is skipped.
                val row = GlobalSettingIndex.rowOf(document)?.takeIf { row -> row.leadsTo(payload) }
                    ?: continue
                // The location names the mod and the group the row lives in.
                val location = listOfNotNull(row.modTitle, row.groupLabel?.takeIf { it.isNotBlank() })
                    .joinToString(" › ")
                    .takeIf { it.isNotBlank() }
                IslandHit(
                    key = "option:${document.id}",
                    kind = IslandHitKind.Settings,
                    title = title,
                    sub = location,
                    icon = "settings",
                ) { openOption(row, payload) }
            }
            else -> null
        }
        // seen.add is false for a repeated key, so the first hit with a key wins and later ones
        // are dropped.
        if (hit != null && seen.add(hit.key)) hits.add(hit)
    }
    // The order the corpus hands back is kept within a kind.
    return hits.groupBy { it.kind }.toSortedMap(compareBy { it.ordinal }).values.flatten()
}

fun openModsPage() {
    OneConfigUI.open(ModsGraph)
}

/**
 * Opens the keybinds page with [query] queued as its search, so landing on the page shows the
 * matched bindings rather than the full list. The query is queued before the navigation acts.
 */
private fun openKeybind(query: String) {
    ShellController.shared.navigation.searchAfterNextNavigation(query)
    OneConfigUI.open(KeybindsGraph)
}

fun openPreferencesPage() {
    OneConfigUI.open(PreferencesGraph)
}

private fun openMod(mod: ConfigData) {
    // A mod's own onOpen takes the place of its config page, and the return skips the default
    // navigation.
    mod.onOpen?.let { it(); return }
    OneConfigUI.open(OneConfigDestination.ModConfig(OneConfigPages.modConfig(mod.id)))
}

/**
 * Opens the page a settings hit leads to, with the jump to [anchor] queued behind the navigation.
 * A row without a mod or mod id has no page to open.
 */
private fun openOption(row: SearchRow, anchor: Any?) {
    val id = row.mod?.id ?: return
    val route = when (val submenu = row.submenu) {
        // With no submenu, these two file ids open their own built-in pages instead of a generic
        // mod config route.
        null -> when (id) {
            "oneconfig.json" -> PreferencesGraph
            "themes.json" -> ThemesGraph
            else -> ModConfigRoute(id)
        }
        else -> ModConfigRoute(id, subPage = submenu)
    }
    // The jump is queued before open so that it applies to this navigation. With a null anchor the
    // page just opens at the top.
    anchor?.let { ShellController.shared.navigation.jumpAfterNextNavigation(it) }
    OneConfigUI.open(route)
}
