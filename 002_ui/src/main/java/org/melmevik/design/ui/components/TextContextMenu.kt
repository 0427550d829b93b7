/*
 * Replaces the text context menu for text fields with design-library menu entries, supplied
 * through a composition local. Each text area is wrapped in a context-menu trigger whose entries
 * are rebuilt from the latest text manager every time the entries lambda is called. Nested text
 * areas share the nearest enclosing host, so only the outermost one owns and draws the menu layer.
 */
package org.melmevik.design.ui.components

import androidx.compose.foundation.text.LocalTextContextMenu
import androidx.compose.foundation.text.TextContextMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import org.melmevik.design.ui.ExperimentalDesignUiApi
import androidx.compose.foundation.ContextMenuState
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier

/** Shortcut modifier label: "Cmd+" on macOS, "Ctrl+" elsewhere. */
private val SHORTCUT_PREFIX: String = if ("mac" in System.getProperty("os.name", "").lowercase()) "Cmd+" else "Ctrl+"

/**
 * Installs the design-library text context menu for text fields composed inside [content].
 */
@ExperimentalDesignUiApi
@Composable
fun ProvideTextContextMenu(content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalTextContextMenu provides DefaultTextContextMenu, content = content)
}

/**
 * Builds the menu entries from the platform-provided text field action callbacks; actions that
 * are not supplied are left out.
 */
private fun textMenuEntries(textManager: TextContextMenu.TextManager): List<MenuEntry> = buildList {
    // Entries appear in the order Cut, Copy, Paste, Select all, and any action the text manager
    // leaves null is skipped, so a manager with only copy and selectAll yields two entries.
    textManager.cut?.let { add(textAction("oneconfig.menu.text.cut", "Cut", "scissors", "X", it)) }
    textManager.copy?.let { add(textAction("oneconfig.menu.text.copy", "Copy", "copy", "C", it)) }
    textManager.paste?.let { add(textAction("oneconfig.menu.text.paste", "Paste", "clipboard", "V", it)) }
    textManager.selectAll?.let {
        add(textAction("oneconfig.menu.text.select_all", "Select all", "select-all", "A", it))
    }
}

/**
 * The shortcut hint joins the platform prefix and the letter; for example "C" gives "Cmd+C" on
 * macOS and "Ctrl+C" elsewhere.
 */
private fun textAction(key: String, fallback: String, icon: String, letter: String, action: TextContextMenu.Action) =
    MenuAction(
        label = localized(key, fallback),
        onClick = action.execute,
        icon = icon,
        enabled = action.enabled,
        shortcutHint = SHORTCUT_PREFIX + letter,
    )

private object DefaultTextContextMenu : TextContextMenu {

    @Composable
    override fun Area(
        textManager: TextContextMenu.TextManager,
        state: ContextMenuState,
        content: @Composable () -> Unit,
    ) {
        // The updated-state holder lets the remembered lambda below read the newest text manager
        // without itself being recreated on recomposition.
        val currentTextManager by rememberUpdatedState(textManager)
        val entries = remember { { textMenuEntries(currentTextManager) } }

        val parentHost = LocalContextMenuHost.current
        val ownedHost = remember { ContextMenuHostState() }
        // The owned host is remembered even when a parent host exists; in that case it is never
        // used for the trigger.
        val host = parentHost ?: ownedHost

        Box(
            modifier = Modifier.contextMenuTrigger(
                host,
                null,
                entries,
            ),
            propagateMinConstraints = true,
        ) {
            content()
            // Only the outermost text area hosts the menu layer.
            if (parentHost == null) {
                ContextMenuLayer(ownedHost)
            }
        }
    }
}
