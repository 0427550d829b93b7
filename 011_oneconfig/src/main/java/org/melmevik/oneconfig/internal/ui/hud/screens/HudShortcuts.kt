/*
 * Builds the keyboard and mouse shortcut reference for the HUD editor: a sheet grouped into
 * moving, selecting and editing rules, and a small hint pill. hudShortcutGroups mixes fixed key
 * combos with actions read from the user keybinds in OneConfigConfig, and bound and
 * hudShortcutsKeyName drop any action without a bound key, so the sheet lists only shortcuts that
 * work. Every label goes through translation with an English fallback. HudShortcutsDialog builds
 * the groups once per composition and passes them to ShortcutSheetDialog. HudShortcutsPill shows
 * only the key name its caller passes in.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.melmevik.design.ui.components.MouseGesture
import org.melmevik.design.ui.components.Shortcut
import org.melmevik.design.ui.components.ShortcutGroup
import org.melmevik.design.ui.components.ShortcutHint
import org.melmevik.design.ui.components.ShortcutInput
import org.melmevik.design.ui.components.ShortcutSheetDialog
import org.melmevik.design.ui.components.shortcutKeys
import org.melmevik.oneconfig.api.platform.v1.DesktopHelper
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.melmevik.oneconfig.internal.OneConfigConfig
import org.melmevik.oneconfig.internal.ui.components.translated

/** The key that powers HUD actions: Cmd on macOS, Ctrl everywhere else. */
val hudActionKeyName: String
    get() = if (DesktopHelper.isMac()) "Cmd" else "Ctrl"

/**
 * The configured open-sheet key, preferring the primary binding and falling back to the alternate,
 * or null when neither is set.
 */
fun hudShortcutsKeyName(): String? = listOf(OneConfigConfig.hudShortcutsKeybind, OneConfigConfig.hudShortcutsAltKeybind)
    .firstOrNull { it?.isBound() == true }?.displayName()

/**
 * Prefixes the key with the HUD shortcut namespace, so "nudge" is looked up as
 * "oneconfig.hud.shortcuts.nudge", with the English fallback passed along.
 */
private fun shortcutText(key: String, fallback: String): String =
    translated("oneconfig.hud.shortcuts.$key", fallback)

/**
 * Turns each label into one Key input, so rows build combos with plus, e.g. keys("Shift") +
 * ShortcutInput.Arrows gives [Key("Shift"), Arrows].
 */
private fun keys(vararg labels: String): List<ShortcutInput> = labels.map { ShortcutInput.Key(it) }

/** An action bound to a user keybind, or null when it has none, so unbound actions never render. */
private fun bound(keybind: OneConfigKeybind?, action: String): Shortcut? =
    keybind?.takeIf { it.isBound() }?.displayName()?.let { Shortcut(action, shortcutKeys(it)) }

/** Grouped shortcuts: fixed moving rules first, then selection, then the keybind actions a user can bind. */
private fun hudShortcutGroups(): List<ShortcutGroup> {
    // Read once so every row that uses the action key shows the same name, "Cmd" on macOS and
    // "Ctrl" elsewhere.
    val action = hudActionKeyName
    // Click and drag are built once and shared by the rows below, so each is translated a single
    // time.
    val click = ShortcutInput.Mouse(MouseGesture.Click, shortcutText("gesture.click", "Click"))
    val drag = ShortcutInput.Mouse(MouseGesture.Drag, shortcutText("gesture.drag", "Drag"))

    // Group and row order here is the order shown on the sheet. Only the selecting and editing
    // lists contain nullable bound entries, so only they are passed through filterNotNull; with no
    // keybinds set, the editing group ends up with an empty list.
    return listOf(
        ShortcutGroup(
            title = shortcutText("moving", "Moving"),
            shortcuts = listOf(
                Shortcut(shortcutText("nudge", "Nudge by 1 pixel"), listOf(ShortcutInput.Arrows)),
                Shortcut(shortcutText("nudge_far", "Nudge by 10 pixels"), keys("Shift") + ShortcutInput.Arrows),
                Shortcut(shortcutText("no_snap", "Move without snapping"), keys("Alt") + drag),
                Shortcut(shortcutText("detach", "Pull out of a merged group"), keys(action) + drag),
                Shortcut(
                    shortcutText("free_resize", "Resize width and height freely"),
                    keys("Shift") + ShortcutInput.Mouse(MouseGesture.Drag, shortcutText("gesture.drag_corner", "Drag corner")),
                ),
                Shortcut(shortcutText("grid", "Show or hide the grid"), keys("G")),
                Shortcut(shortcutText("vanilla", "Show or hide vanilla outlines"), keys("V")),
            ),
        ),
        ShortcutGroup(
            title = shortcutText("selecting", "Selecting"),
            shortcuts = listOf(
                Shortcut(
                    shortcutText("marquee", "Select several HUDs"),
                    listOf(ShortcutInput.Mouse(MouseGesture.Drag, shortcutText("gesture.drag_empty", "Drag empty space"))),
                ),
                Shortcut(shortcutText("add_select", "Add to the selection"), keys("Shift") + click),
                Shortcut(shortcutText("toggle_select", "Add or remove one HUD"), keys(action) + click),
                Shortcut(
                    shortcutText("measure", "Measure the gap to a HUD"),
                    keys("Alt") + ShortcutInput.Mouse(MouseGesture.Hover, shortcutText("gesture.hover", "Hover")),
                ),
                bound(OneConfigConfig.hudSelectAllKeybind, shortcutText("select_all", "Select all")),
                Shortcut(shortcutText("deselect", "Clear the selection"), keys("Esc")),
            ).filterNotNull(),
        ),
        ShortcutGroup(
            title = shortcutText("editing", "Editing"),
            shortcuts = listOf(
                bound(OneConfigConfig.hudSettingsKeybind, shortcutText("settings", "Open settings")),
                bound(OneConfigConfig.hudVisibilityKeybind, shortcutText("toggle_hide", "Show or hide in game")),
                bound(OneConfigConfig.hudLockKeybind, shortcutText("toggle_lock", "Lock or unlock")),
                bound(OneConfigConfig.hudCopyKeybind, translated("oneconfig.menu.text.copy", "Copy")),
                bound(OneConfigConfig.hudCutKeybind, translated("oneconfig.menu.text.cut", "Cut")),
                bound(OneConfigConfig.hudPasteKeybind, translated("oneconfig.menu.text.paste", "Paste")),
                bound(OneConfigConfig.hudDuplicateKeybind, translated("oneconfig.hud.menu.duplicate", "Duplicate")),
                bound(OneConfigConfig.hudResetKeybind, translated("oneconfig.hud.menu.reset_position", "Reset position")),
                bound(OneConfigConfig.hudDeleteKeybind, translated("oneconfig.hud.menu.delete", "Delete HUD")),
                bound(OneConfigConfig.hudUndoKeybind, translated("oneconfig.hud.menu.undo", "Undo")),
                bound(OneConfigConfig.hudRedoKeybind, translated("oneconfig.hud.menu.redo", "Redo")),
                hudShortcutsKeyName()?.let { Shortcut(shortcutText("open_sheet", "Show these shortcuts"), shortcutKeys(it)) },
            ).filterNotNull(),
        ),
    )
}

/** The in-editor hint. It names only the sheet key, if one is bound. */
@Composable
fun HudShortcutsPill(keyName: String?) {
    // A null key name becomes an empty key list, so the pill shows only its label when no sheet
    // key is bound.
    ShortcutHint(
        label = shortcutText("pill", "Keyboard shortcuts"),
        keys = keyName?.let(::shortcutKeys) ?: emptyList(),
    )
}

/** The sheet listing every shortcut. */
@Composable
fun HudShortcutsDialog(onDismiss: () -> Unit) {
    // remember with no keys builds the groups once while the dialog stays in composition, so a
    // keybind or language change shows up only after the dialog is opened again.
    val groups = remember { hudShortcutGroups() }
    // onDismiss is passed straight through; this composable keeps no open or closed state of its
    // own.
    ShortcutSheetDialog(groups = groups, onDismiss = onDismiss)
}
