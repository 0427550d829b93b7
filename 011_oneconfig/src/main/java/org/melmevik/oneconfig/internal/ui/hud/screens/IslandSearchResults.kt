/*
 * Trims surrounding whitespace from the query, then runs the island search over the given HUDs
 * using the label function.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import org.melmevik.oneconfig.api.hud.v1.Hud

private suspend fun islandSearchResults(query: String, providers: Collection<Hud>, hudLabel: Function1<Hud, String>): List<IslandHit> =
    islandSearchHits(query.trim(), providers, hudLabel)
