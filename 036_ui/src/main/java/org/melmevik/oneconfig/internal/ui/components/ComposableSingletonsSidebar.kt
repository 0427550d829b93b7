/*
 * Sidebar quick actions: one entry opens the HUD editor, the other switches the shell into global
 * search through shared ShellState flags.
 */
package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.internal.ui.shell.ShellState

internal val sidebarQuickActions: @Composable () -> Unit = {
    NavigationEntry("hud", "Edit HUD") {
        HudManager.openEditor()
    }
    NavigationEntry("search", "Global Search") {
        ShellState.globalSearchActive = true
        // A whitespace-only query is reset to empty; a non-blank query is kept.
        if (ShellState.searchQuery.isBlank()) ShellState.searchQuery = ""
        ShellState.showSearchField = true
        ShellState.focusSearchField = true
    }
}
