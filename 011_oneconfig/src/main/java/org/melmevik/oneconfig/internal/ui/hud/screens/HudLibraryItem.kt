/*
 * Describes one library list entry: a section header when row is null, otherwise a row of
 * previews.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal data class HudLibraryItem(
    val section: HudLibrarySection,
    val row: HudLibraryRow?,
    val height: Int,
    val bottomPadding: Dp = 0.dp,
) {
    /**
     * Rows take their key from the section key and the first entry, so a row needs at least one
     * entry. Headers get a distinct string key.
     */
    val key: Any = row?.let { HudLibraryRowKey(section.modId.librarySectionKey(), it.entries.first()) }
        ?: ("header:${section.modId.librarySectionKey()}")
}
