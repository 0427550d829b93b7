package org.melmevik.oneconfig.internal.ui.hud.screens

import org.melmevik.oneconfig.api.hud.v1.Hud

/**
 * Library search hits for the trimmed [query] across [providers].
 */
internal fun searchIslandHits(
    query: String,
    providers: Collection<Hud>,
    hudLabel: (Hud) -> String,
): List<IslandHit> = islandSearchHits(query.trim(), providers, hudLabel)
