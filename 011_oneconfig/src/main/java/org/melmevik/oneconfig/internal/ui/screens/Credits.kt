/*
 * Builds the credits page from the mod loader's metadata. creditSections turns each loaded mod
 * that lists at least one non-blank author into a section. It puts OneConfig first through an
 * empty sort key and orders the others by lowercased name. Credits computes that list once and
 * shows it as a scrolling column of headed name lists, or as a single empty-state notice when
 * there are no sections.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.fabricmc.loader.api.FabricLoader
import org.melmevik.design.ui.components.EmptyState
import org.melmevik.design.ui.components.Text
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.oneconfig.internal.ui.components.translated

/** One section per loaded mod that names its authors (in its fabric.mod.json), OneConfig first. */
internal fun creditSections(): List<CreditSection> =
    FabricLoader.getInstance().allMods
        .sortedBy { if (it.metadata.id == "oneconfig") "" else it.metadata.name.lowercase() }
        .mapNotNull { mod ->
            val names = mod.metadata.authors.map { it.name }.filter { it.isNotBlank() }.distinct()
            // A mod whose author names are all blank, or that lists no authors, yields null and is
            // dropped by mapNotNull, so it gets no heading. For example, authors "A", " ", "A"
            // become the single entry "A".
            if (names.isEmpty()) null else CreditSection(mod.metadata.name, names)
        }

/** The credits page: the people behind OneConfig and the loaded mods, by section. */
@Composable
fun Credits() {
    val theme = PolyTheme.current
    // With no keys, remember reads the loader once per composition, so a recomposition does not
    // rescan the mods.
    val sections = remember { creditSections() }
    if (sections.isEmpty()) {
        EmptyState(
            translated("oneconfig.credits.empty", "No credits listed"),
            Modifier.fillMaxWidth().padding(top = 48.dp),
            icon = "info",
            text = translated("oneconfig.credits.empty.text", "None of the loaded mods names its authors."),
        )
        // Returning here means no list is composed at all; the notice is the whole page.
        return
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(20.dp)) {
        // Keyed by the mod's display name, so each section keeps its item identity while the list
        // scrolls.
        items(sections, key = { it.title }) { section ->
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(section.title, color = theme.textColor, style = PolyTheme.typography.heading)
                // Names keep the order the mod lists its authors in, after blanks and repeats are
                // removed.
                section.entries.forEach { Text(it, color = theme.textColorSecondary, style = PolyTheme.typography.body) }
            }
        }
    }
}
