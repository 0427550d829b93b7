/*
 * Builds the whole UI navigation graph: each section adds its own graph through an extension on
 * the same NavGraphBuilder, and the destinations for registered OneConfig pages are added after
 * them.
 */
package org.melmevik.oneconfig.internal.ui.navigation

import androidx.navigation.NavGraphBuilder
import org.melmevik.oneconfig.internal.ui.navigation.graph.changeLogGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.creditsGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.hotwireGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.keybindsGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.modsGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.preferencesGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.profilesGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.themesGraph

fun NavGraphBuilder.navigation() {
    // Each call adds to this builder, so a section left out of this list gets no destination in
    // the graph.
    modsGraph()
    profilesGraph()
    keybindsGraph()
    themesGraph()
    preferencesGraph()
    changeLogGraph()
    creditsGraph()
    hotwireGraph()

    // Destinations for registered OneConfig pages
    pageDestinations()
}
