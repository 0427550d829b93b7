package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.components.SectionHeader
import org.melmevik.oneconfig.api.ui.v1.components.SectionHeaderDefaults
import org.melmevik.oneconfig.api.ui.v1.components.Text
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme
import org.melmevik.oneconfig.internal.ui.components.settings.KeybindConflicts
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.keybind.KeybindGroup

/** Every keybind group, provided to the whole keymap. */
private val LocalKeymapGroups = compositionLocalOf<List<KeybindGroup>> { emptyList() }

/** The word fitting shared by all keymap words. */
private val LocalWordFit = compositionLocalOf<WordFit?> { null }

/**
 * The keybinds screen's picture of the keyboard.
 *
 * The bindings are indexed once and only rebuilt when the groups or the conflict revision change, so
 * drawing the keyboard stays cheap no matter how many keybinds there are.
 */
@Composable
fun KeybindKeymap(groups: List<KeybindGroup>, allGroups: List<KeybindGroup>, modifier: Modifier = Modifier) {
    // Reading the revision here makes this composable recompose whenever conflicts change, and the
    // value keys the index below.
    val conflictRevision = KeybindConflicts.revision.intValue

    // Rebuilt only when the groups or the conflict revision change; other recompositions reuse the
    // same index.
    val index = remember(groups, conflictRevision) { buildIndex(groups) }
    val conflicting = KeybindConflicts.conflictingProps()

    // A layout the user picked wins; otherwise the detected one is used.
    val layout = KeymapStore.layout ?: KeymapStore.detected
    // Buttons 4 and 5 are looked up by number rather than by name, and this list order is the
    // order they are shown.
    val mouseTargets = listOf(
        mouseTarget(index, "left", translated("oneconfig.keymap.mouse.left", "Left click")),
        mouseTarget(index, "right", translated("oneconfig.keymap.mouse.right", "Right click")),
        mouseTarget(index, "middle", translated("oneconfig.keymap.mouse.middle", "Middle click")),
        mouseTarget(index, "4", translated("oneconfig.keymap.mouse.back", "Back button")),
        mouseTarget(index, "5", translated("oneconfig.keymap.mouse.forward", "Forward button")),
    )
    // Remembered without keys, so the same WordFit survives recompositions and is shared by every
    // keymap word.
    val wordFit = remember { WordFit(12f) }
    // Descendants get allGroups rather than groups, so they can see every group even when the
    // index covers only groups.
    CompositionLocalProvider(LocalKeymapGroups provides allGroups, LocalWordFit provides wordFit) {
        keybindKeymapContent(modifier, layout, wordFit, conflicting, index, mouseTargets)
    }
}

@Composable
private fun KeymapHeader() {
    val auto = translated("oneconfig.keymap.layout.auto", "Auto-detect (%s)", KeymapStore.detected.title)
    SectionHeader(
        text = translated("oneconfig.keymap.title", "Keyboard and mouse"),
        icon = "keyboard",
        contentPadding = PaddingValues(),
        labelStyle = SectionHeaderDefaults.labelStyle,
        labelColor = OneConfigTheme.current.textColorSecondary,
        showDivider = false,
        iconSize = 18.dp,
    ) {
        keymapHeaderContent(auto, this)
    }
}

@Composable
private fun KeymapFooter() {
    val theme = OneConfigTheme.current
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
        LegendItem(OneConfigTheme.accent, translated("oneconfig.keymap.legend.bound", "In use"))
        LegendItem(theme.error, translated("oneconfig.keymap.legend.conflict", "Clashing"))
        // The free colour sits 20% of the way from the component background towards the text
        // colour.
        LegendItem(lerp(theme.componentBackground, theme.textColor, 0.2f), translated("oneconfig.keymap.legend.free", "Free"))
        // The spacer takes the leftover width, pushing the hint to the right edge.
        Spacer(Modifier.weight(1f))
        Text(
            translated("oneconfig.keymap.hint", "Hover a key to see what it does. Click it to change it."),
            color = theme.textColorSecondary,
            style = theme.typography.caption,
            maxLines = 1,
        )
    }
}
