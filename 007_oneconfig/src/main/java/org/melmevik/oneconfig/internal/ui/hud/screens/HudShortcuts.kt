package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.melmevik.oneconfig.api.platform.v1.DesktopHelper
import org.melmevik.oneconfig.api.ui.v1.components.MouseGesture
import org.melmevik.oneconfig.api.ui.v1.components.Shortcut
import org.melmevik.oneconfig.api.ui.v1.components.ShortcutGroup
import org.melmevik.oneconfig.api.ui.v1.components.ShortcutHint
import org.melmevik.oneconfig.api.ui.v1.components.ShortcutInput
import org.melmevik.oneconfig.api.ui.v1.components.ShortcutSheetDialog
import org.melmevik.oneconfig.api.ui.v1.components.shortcutKeys
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.melmevik.oneconfig.internal.OneConfigConfig
import org.melmevik.oneconfig.internal.ui.components.translated

/** Display name for the action modifier: Cmd on macOS, Ctrl elsewhere. */
internal val hudActionKeyName: String
    get() = if (DesktopHelper.isMac()) "Cmd" else "Ctrl"

/**
 * Display name of the shortcut-sheet key: the primary keybind if bound, otherwise the alt one; null when neither is
 * bound.
 */
internal fun hudShortcutsKeyName(): String? =
    listOf(OneConfigConfig.hudShortcutsKeybind, OneConfigConfig.hudShortcutsAltKeybind)
        .firstOrNull { it?.isBound() == true }?.displayName()

/** Builds a localized shortcut label with an English fallback. */
private fun shortcutText(key: String, fallback: String): String =
    "oneconfig.hud.shortcuts.$key".translated(fallback)

/** Builds a key combo from raw labels, e.g. `keys("Ctrl", "C")`. */
private fun keys(vararg labels: String): List<ShortcutInput> = labels.map { ShortcutInput.Key(it) }

/**
 * The shortcut row for a configurable [keybind], dropped when unbound so a cleared config never shows a dead shortcut.
 * The displayed key always comes from the keybind's current binding, so it can never drift out of sync with it.
 */
private fun bound(keybind: OneConfigKeybind?, action: String): Shortcut? {
    // A null keybind and an unbound one both give null, which listOfNotNull in the callers drops.
    val key = keybind?.takeIf { it.isBound() }?.displayName() ?: return null
    return Shortcut(action, shortcutKeys(key))
}

// Configurable bindings only appear while they are bound.
private fun hudShortcutGroups(): List<ShortcutGroup> {
    // Read once so every row in this build shows the same modifier name.
    val action = hudActionKeyName
    // click and drag are built once and shared by several rows; their labels are localized like
    // the actions.
    val click = ShortcutInput.Mouse(MouseGesture.Click, shortcutText("gesture.click", "Click"))
    val drag = ShortcutInput.Mouse(MouseGesture.Drag, shortcutText("gesture.drag", "Drag"))
    val moving = ShortcutGroup(
        shortcutText("moving", "Moving"),
        listOf(
            Shortcut(shortcutText("nudge", "Nudge by 1 pixel"), listOf(ShortcutInput.Arrows)),
            Shortcut(shortcutText("nudge_far", "Nudge by 10 pixels"), keys("Shift") + ShortcutInput.Arrows),
            Shortcut(shortcutText("no_snap", "Move without snapping"), keys("Alt") + drag),
            Shortcut(shortcutText("detach", "Pull out of a merged group"), keys(action) + drag),
            Shortcut(shortcutText("free_resize", "Resize width and height freely"), keys("Shift") + ShortcutInput.Mouse(MouseGesture.Drag, shortcutText("gesture.drag_corner", "Drag corner"))),
            Shortcut(shortcutText("grid", "Show or hide the grid"), keys("G")),
            Shortcut(shortcutText("vanilla", "Show or hide vanilla outlines"), keys("V")),
        ),
    )
    // listOfNotNull is needed because the select-all row is null when its keybind is unbound. The
    // moving group has only fixed rows, so it uses listOf.
    val selecting = ShortcutGroup(
        shortcutText("selecting", "Selecting"),
        listOfNotNull(
            Shortcut(shortcutText("marquee", "Select several HUDs"), listOf(ShortcutInput.Mouse(MouseGesture.Drag, shortcutText("gesture.drag_empty", "Drag empty space")))),
            Shortcut(shortcutText("add_select", "Add to the selection"), keys("Shift") + click),
            Shortcut(shortcutText("toggle_select", "Add or remove one HUD"), keys(action) + click),
            Shortcut(shortcutText("measure", "Measure the gap to a HUD"), keys("Alt") + ShortcutInput.Mouse(MouseGesture.Hover, shortcutText("gesture.hover", "Hover"))),
            bound(OneConfigConfig.hudSelectAllKeybind, shortcutText("select_all", "Select all")),
            Shortcut(shortcutText("deselect", "Clear the selection"), keys("Esc")),
        ),
    )
    // Every row here comes from a configurable keybind. If none are bound, this group has no
    // shortcuts at all.
    val editing = ShortcutGroup(
        shortcutText("editing", "Editing"),
        listOfNotNull(
            bound(OneConfigConfig.hudSettingsKeybind, shortcutText("settings", "Open settings")),
            bound(OneConfigConfig.hudVisibilityKeybind, shortcutText("toggle_hide", "Show or hide in game")),
            bound(OneConfigConfig.hudLockKeybind, shortcutText("toggle_lock", "Lock or unlock")),
            bound(OneConfigConfig.hudCopyKeybind, "oneconfig.menu.text.copy".translated("Copy")),
            bound(OneConfigConfig.hudCutKeybind, "oneconfig.menu.text.cut".translated("Cut")),
            bound(OneConfigConfig.hudPasteKeybind, "oneconfig.menu.text.paste".translated("Paste")),
            bound(OneConfigConfig.hudDuplicateKeybind, "oneconfig.hud.menu.duplicate".translated("Duplicate")),
            bound(OneConfigConfig.hudResetKeybind, "oneconfig.hud.menu.reset_position".translated("Reset position")),
            bound(OneConfigConfig.hudDeleteKeybind, "oneconfig.hud.menu.delete".translated("Delete HUD")),
            bound(OneConfigConfig.hudUndoKeybind, "oneconfig.hud.menu.undo".translated("Undo")),
            bound(OneConfigConfig.hudRedoKeybind, "oneconfig.hud.menu.redo".translated("Redo")),
            hudShortcutsKeyName()?.let { Shortcut(shortcutText("open_sheet", "Show these shortcuts"), shortcutKeys(it)) },
        ),
    )
    // Groups are passed in this order. The editing group may be empty, and the selecting group
    // keeps at least its fixed rows.
    return listOf(moving, selecting, editing)
}

/**
 * The shortcuts hint pill showing [keyName], e.g. from [hudShortcutsKeyName]; shows no keys when it is null.
 */
@Composable
fun HudShortcutsPill(keyName: String?) = ShortcutHint(
    shortcutText("pill", "Keyboard shortcuts"),
    keyName?.let(::shortcutKeys).orEmpty(),
)

/** The shortcut sheet dialog. */
@Composable
fun HudShortcutsDialog(onDismiss: () -> Unit) {
    // remember has no keys, so the groups are built once per dialog composition. Rebinding a key
    // or changing language while the dialog is open shows only after it is recomposed from
    // scratch.
    val groups = remember { hudShortcutGroups() }
    ShortcutSheetDialog(groups, onDismiss)
}
