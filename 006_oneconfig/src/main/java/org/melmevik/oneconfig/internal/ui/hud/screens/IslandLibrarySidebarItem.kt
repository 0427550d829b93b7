/*
 * Renders the sidebar row at an index: invoke reads that (modId, name, count) triple, decides
 * whether it is selected, and passes it to SidebarEntry with a remembered click callback.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

// One row of the library sidebar; each item is (modId, name, count).
internal class IslandLibrarySidebarItem(
    private val items: List<Triple<String?, String, Int>>,
    private val filter: LibraryFilter,
    private val activeModId: String?,
    private val otherSelected: Boolean,
    private val onMod: (String?) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val (modId, name, count) = items[index]
        // Selection needs the All filter, and a null modId matches a null activeModId only if
        // otherSelected is also true.
        val selected = filter == LibraryFilter.All && activeModId == modId &&
            (modId != null || otherSelected)
        // Keyed on onMod and modId, so the same lambda survives recompositions until either
        // changes.
        val onClick = remember(onMod, modId) { { onMod(modId) } }
        SidebarEntry(
            icon = null,
            label = name,
            count = count,
            selected = selected,
            modId = modId,
            onClick = onClick,
        )
    }
}
