/*
 * Supplies the controls for a config screen's header: a fixed-width filter search bar, a ⋯ button
 * that builds its menu only while open, and the per-mod menu entries for that button. The per-mod
 * menu offers copying the mod's settings as a share code, pasting one back, opening the mod's
 * original menu and resetting to defaults. Copy, paste and reset appear only when `editableTree`
 * returns a tree. Pasting reads the clipboard once when the menu is built, asks for confirmation,
 * applies the code and then walks the tree with `refreshTree` before reporting how many settings
 * changed.
 */
package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.ShareCodeResult
import org.melmevik.oneconfig.api.config.v1.Tree
import org.melmevik.oneconfig.api.config.v1.applyShareCode
import org.melmevik.oneconfig.api.config.v1.toShareCode
import org.melmevik.oneconfig.api.notifications.v1.Notifications
import org.melmevik.oneconfig.api.ui.v1.components.Confirm
import org.melmevik.oneconfig.api.ui.v1.components.ControlSize
import org.melmevik.oneconfig.api.ui.v1.components.MenuAction
import org.melmevik.oneconfig.api.ui.v1.components.MenuEntry
import org.melmevik.oneconfig.api.ui.v1.components.MenuSeparator
import org.melmevik.oneconfig.api.ui.v1.components.MoreButton
import org.melmevik.oneconfig.internal.ui.api.ConfigData
import org.melmevik.oneconfig.internal.ui.api.ConfigRegistry
import org.melmevik.oneconfig.internal.ui.api.ConfigSource
import org.melmevik.oneconfig.internal.ui.components.settings.bumpResetEpoch
import org.melmevik.oneconfig.internal.ui.screens.confirmReset
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.utils.v1.ClipboardHelper

/** A search bar with a filter icon, used as the page filter. */
@Composable
fun PageFilterBar() {
    val theme = LocalTheme.current
    GlobalSearchBar(
        leading = { Icon("filter", tint = theme.textColorSecondary, modifier = Modifier.size(15.dp)) },
        modifier = Modifier.width(PageFilterWidth),
        size = ControlSize.Regular,
    )
}

private val PageFilterWidth = 240.dp

@Composable
fun HeaderMoreButton(entries: () -> List<MenuEntry>) {
    // Open state is local to this button. While open, `entries()` runs once per opening because of
    // `remember(open)`, not on every recomposition. While closed, an empty list is passed, so the
    // entries are never built.
    var open by remember { mutableStateOf(false) }
    MoreButton(
        entries = if (open) remember(open) { entries() } else emptyList(),
        expanded = open,
        onExpandedChange = { open = it },
        modifier = Modifier.size(32.dp),
        contentDescription = translated("oneconfig.header.more", "More actions"),
        size = ControlSize.Regular,
    )
}

/**
 * Example: id "foo" gives "oneconfig:foo:". The same prefix is written into copied codes, checked
 * to enable paste, and passed to `applyShareCode`.
 */
private fun shareCodePrefix(id: String) = "oneconfig:$id:"

/**
 * Returns null when no tree is registered for the id, when the source is not OC, or when the
 * "ui_only" metadata is exactly Boolean true. A null or any other metadata value keeps the tree
 * editable.
 */
private fun editableTree(config: ConfigData): Tree? {
    val tree = ConfigRegistry.findTree(config.id) ?: return null
    if (config.source != ConfigSource.OC || tree.getMetadata<Any?>("ui_only") == true) return null
    return tree
}

/** True when the ⋯ button has anything to offer. */
fun hasModHeaderMenu(id: String, openOriginal: Runnable?): Boolean =
    openOriginal != null || ConfigRegistry.findById(id)?.let(::editableTree) != null

/**
 * An unknown id gives an empty list. Entry order is copy, paste, original, then reset, with
 * separators only between groups. For example, with no editable tree but an `openOriginal`, the
 * result is the single original-menu entry with no separator.
 */
fun modHeaderMenu(id: String, openOriginal: Runnable?): List<MenuEntry> {
    val config = ConfigRegistry.findById(id) ?: return emptyList()
    val tree = editableTree(config)
    val prefix = shareCodePrefix(id)
    // The clipboard is read once per menu build; a read failure becomes null. The paste action
    // uses this trimmed snapshot rather than reading again, so its enabled state and the pasted
    // text match.
    val clipboard = runCatching { ClipboardHelper.getString() }.getOrNull()?.trim()
    return buildList {
        if (tree != null) {
            add(MenuAction(translated("oneconfig.header.mod.copy_code", "Copy settings code"), { copySettingsCode(config, tree) }, "copy"))
            add(
                MenuAction(
                    translated("oneconfig.header.mod.paste_code", "Paste settings code"),
                    { clipboard?.let { pasteSettingsCode(config, tree, it) } },
                    "clipboard",
                    enabled = clipboard != null && clipboard.startsWith(prefix),
                    disabledReason = translated("oneconfig.header.mod.paste_code.none", "Copy a settings code for this mod first."),
                ),
            )
        }
        if (openOriginal != null) {
            // A separator is added only when copy and paste entries are already above it.
            if (isNotEmpty()) add(MenuSeparator)
            add(originalMenuEntry(openOriginal))
        }
        if (tree != null) {
            // A non-null tree means copy and paste were added first, so this separator always has
            // entries before it.
            add(MenuSeparator)
            add(MenuAction(translated("oneconfig.mods.menu.reset", "Reset to defaults"), { confirmReset(config, tree) }, "refresh", danger = true))
        }
    }
}

fun originalMenuEntry(openOriginal: Runnable) = MenuAction(
    translated("oneconfig.header.mod.original_menu", "Open original menu"),
    { openOriginal.run() },
    "external-link",
)

private fun copySettingsCode(config: ConfigData, tree: Tree) {
    val title = config.title.asRenderText()
    // `runCatching` covers both encoding the tree and writing the clipboard. Either failure shows
    // an error whose text falls back to the exception's simple class name when the message is
    // null.
    runCatching { ClipboardHelper.setString(tree.toShareCode(shareCodePrefix(config.id))) }
        .onSuccess {
            Notifications.success(
                translated("oneconfig.header.mod.copied", "Settings code copied"),
                translated("oneconfig.header.mod.copied.text", "Paste it into %s on another install to use the same settings.", title),
            )
        }
        .onFailure { e ->
            Notifications.error(
                translated("oneconfig.header.mod.copy_failed", "Couldn't copy settings"),
                e.message ?: e.javaClass.simpleName,
            )
        }
}

private fun pasteSettingsCode(config: ConfigData, tree: Tree, code: String) {
    val title = config.title.asRenderText()
    // Nothing is applied unless the user confirms. Only then does `applySettingsCode` run with the
    // code captured when the menu was built.
    Confirm.ask(
        title = translated("oneconfig.header.mod.paste.title", "Paste settings into %s?", title),
        text = translated(
            "oneconfig.header.mod.paste.text",
            "Settings in the code replace the ones you have now. Anything the code leaves out stays as it is.",
        ),
        confirmLabel = translated("oneconfig.header.mod.paste.confirm", "Paste settings"),
        onConfirm = { applySettingsCode(config, tree, code) },
        icon = "clipboard",
    )
}

private fun applySettingsCode(config: ConfigData, tree: Tree, code: String) {
    val failedTitle = translated("oneconfig.header.mod.paste_failed", "Couldn't paste settings")
    // Uses the same mod prefix as copying, so a code made for another mod yields `WrongPrefix`
    // instead of being applied.
    when (val result = tree.applyShareCode(code, shareCodePrefix(config.id))) {
        is ShareCodeResult.Success -> {
            // Runs before the success notification, and only when the code was applied.
            refreshTree(tree)
            Notifications.success(
                translated("oneconfig.header.mod.pasted", "Settings pasted"),
                when (result.applied.size) {
                    1 -> translated("oneconfig.header.mod.pasted.one", "Applied 1 setting.")
                    else -> translated("oneconfig.header.mod.pasted.text", "Applied %s settings.", result.applied.size)
                },
            )
        }
        ShareCodeResult.WrongPrefix ->
            Notifications.error(failedTitle, translated("oneconfig.header.mod.paste.wrong_mod", "That code is for a different mod."))
        is ShareCodeResult.Corrupt ->
            Notifications.error(failedTitle, translated("oneconfig.header.mod.paste.corrupt", "That code is damaged or incomplete."))
    }
}

/** Bumps the reset epoch of every property in the tree, recursing into subtrees. */
private fun refreshTree(tree: Tree) {
    // Nodes that are neither a Property nor a Tree are skipped.
    for (node in tree.map.values) when (node) {
        is Property<*> -> bumpResetEpoch(node)
        is Tree -> refreshTree(node)
    }
}
