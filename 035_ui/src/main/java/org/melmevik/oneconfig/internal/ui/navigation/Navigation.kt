/*
 * Registers seven section graphs, from mods to credits, as nested graphs on one builder, so a
 * single extension call sets up the app's top-level navigation.
 */
package org.melmevik.oneconfig.internal.ui.navigation

import androidx.navigation.NavGraphBuilder
import org.melmevik.oneconfig.internal.ui.navigation.graph.changeLogGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.creditsGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.keybindsGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.modsGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.preferencesGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.profilesGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.themesGraph

/**
 * Each call adds its own nested graph to this receiver, so a section is reachable only if its
 * graph function is called here.
 */
fun NavGraphBuilder.navigation() {
    modsGraph()
    profilesGraph()
    keybindsGraph()
    themesGraph()
    preferencesGraph()
    changeLogGraph()
    creditsGraph()
}
