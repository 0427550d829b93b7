/*
 * The HUD editor's settings section for one HUD's own options (written from its caller, the Settings section of
 * hud/screens/sections): the options the HUD's mod declares on it, each with the widget its visualizer draws.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.config.v1.MetaKeys
import org.melmevik.oneconfig.api.config.v1.get
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Tree
import org.melmevik.oneconfig.internal.ui.components.asRenderText
import org.melmevik.oneconfig.internal.ui.components.settings.Option
import org.melmevik.oneconfig.internal.ui.hud.screens.sections.ControlRow
import org.melmevik.oneconfig.internal.ui.search.searchMatches

/**
 * The options of a HUD's [tree] that its mod declares (those with a widget; the HUD's own place and style are edited
 * by the other sections), matching [query] (all of them when it is empty). A change is saved with the HUD.
 */
@Composable
fun HudConfigScreen(tree: Tree, query: String) {
    val options = remember(tree) {
        tree.map.values.filterIsInstance<Property<*>>().filter { it.get(MetaKeys.VISUALIZER) != null }
    }
    val shown = options.map { it to (it.title?.asRenderText() ?: it.id ?: "") }
        .filter { (_, title) -> query.isEmpty() || searchMatches(title, query) }
    if (shown.isEmpty()) return
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        for ((option, title) in shown) ControlRow(title) { Option(option) }
    }
}
