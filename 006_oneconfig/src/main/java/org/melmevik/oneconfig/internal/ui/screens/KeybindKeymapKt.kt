/*
 * Shows a popup for binding one key target to one of the registered keybinds, with optional
 * Ctrl/Shift/Alt modifiers. Keybind groups come from LocalKeymapGroups and are flattened into
 * candidates. Candidates are then filtered by the search query and by what the target already
 * holds, and sorted. Clicking a result, confirming the search, or the assign row calls
 * setCapturing on the chosen keybind with the current modifier toggles. Every exit path, including
 * escape and dismiss, goes through close, which clears KeymapStore.selected.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.PopupProperties
import org.melmevik.oneconfig.api.ui.v1.components.rememberAnchoredPosition
import org.melmevik.oneconfig.api.ui.v1.components.EscapeCloses
import org.melmevik.oneconfig.api.ui.v1.components.Placement
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme
import org.melmevik.oneconfig.internal.ui.components.ShellPopup
import org.melmevik.oneconfig.internal.ui.components.settings.KeybindConflicts
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.keybind.KeybindGroup

/**
 * Defaults to an empty list, so without a provider above the popover it shows no candidates and
 * nothing can be bound.
 */
private val LocalKeymapGroups: ProvidableCompositionLocal<List<KeybindGroup>> = compositionLocalOf { emptyList() }

/**
 * Reads the groups and modifier state per recomposition; the popup's local state lives only while
 * it stays in composition.
 */
@Composable
private fun BindPopover(
    target: KeyTarget,
    state: KeyState,
) {
    val theme = OneConfigTheme.current
    val conflicting = KeybindConflicts.conflictingProps()
    // Rebind candidates come from every registered keybind in the grouped source.
    val groups = LocalKeymapGroups.current
    // Without a key code there is nothing to bind.
    val code = target.code ?: return
    // An empty key label is displayed as the translated "Space" text, so the header never renders
    // blank.
    val label = target.label.ifEmpty { translated("oneconfig.keymap.space", "Space") }
    // Clearing the shared selection is the single way this popover closes.
    val close = { KeymapStore.selected = null }

    // Query and modifier toggles are remembered, so they survive recomposition but start fresh
    // (empty query, all modifiers off) each time the popup opens.
    val queryState = remember { mutableStateOf("") }
    var query by queryState
    val ctrlState = remember { mutableStateOf(false) }
    var ctrlSelected by ctrlState
    val shiftState = remember { mutableStateOf(false) }
    var shiftSelected by shiftState
    val altState = remember { mutableStateOf(false) }
    var altSelected by altState
    // Recomputed whenever the groups list or the keybind registrations change.
    val revision = KeybindConflicts.revision.intValue
    val candidates = remember(groups, revision) {
        // Entries whose property value is not a OneConfigKeybind are dropped. For example, a group
        // with three entries where only one holds a keybind contributes one candidate.
        groups.flatMap { group -> group.entries.mapNotNull { entry -> (entry.prop.get() as? OneConfigKeybind)?.let { prop -> KeyBinding(group, entry, prop) } } }
    }
    // Bindings this target already has are filtered out of the results.
    val boundHere = target.bindings.map { it.entry.prop }.toSet()
    // boundHere is rebuilt each pass, but sets compare by contents, so an unchanged binding set
    // does not force a refilter.
    val results = remember(candidates, query, boundHere) {
        // The query is trimmed and lowercased, so "  Fly " becomes "fly" and matches a title or
        // mod title case-insensitively. A blank query keeps every unbound candidate.
        val q = query.trim().lowercase()
        candidates.filter { it.entry.prop !in boundHere }
            .filter { q.isEmpty() || it.title.lowercase().contains(q) || it.modTitle.lowercase().contains(q) }
            .sortedWith(compareBy<KeyBinding>({ it.modTitle }, { it.groupIndex }, { it.entryIndex }))
    }

    EscapeCloses(close)
    // The popup is focusable so the auto-focused search field receives typed keys.
    ShellPopup(position = rememberAnchoredPosition(Placement.BelowCenter, gap = 10.dp), onDismiss = close, properties = PopupProperties(focusable = true)) {
        // The results list scrolls inside a capped height; the footer (binder key + toggles +
        // add/rebind) stays pinned below.
        Column(
            modifier = Modifier
                .padding(top = 12.dp)
                .width(420.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(theme.bg)
                .border(1.dp, theme.controlBorder, RoundedCornerShape(12.dp))
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(translated("oneconfig.keymap.editKeybind", "Edit keybind"), color = theme.textHead, fontFamily = OneConfigFonts.barlow, fontWeight = FontWeight.Bold, fontSize = 16.sp)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(label, modifier = Modifier.fillMaxWidth(), color = theme.textHead, fontFamily = OneConfigFonts.firaCode, fontSize = 12.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
            }
            SearchField(
                query = query,
                onQueryChange = { query = it },
                placeholder = translated("oneconfig.keymap.searchPlaceholder", "Type to search..."),
                showEsc = false,
                height = 38.dp,
                autoFocus = true,
                onConfirm = { highlight -> results.getOrNull(highlight)?.entry?.prop?.setCapturing(code, state, ctrlSelected, shiftSelected, altSelected); close() },
                modifier = Modifier.fillMaxWidth(),
            )
            // Results list, scrolled and height-capped so the footer below never scrolls away.
            LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 280.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // Keying rows by the property keeps each row's identity stable as filtering
                // removes or reorders items.
                itemsIndexed(results, key = { _, binding -> binding.entry.prop }) { index, binding ->
                    BindCandidate(binding, target, onClick = { binding.entry.prop.setCapturing(code, state, ctrlSelected, shiftSelected, altSelected); close() })
                }
            }
            // Read here so toggling one re-renders the footer.
            val ctrl = ctrlSelected
            val shift = shiftSelected
            val alt = altSelected
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(translated("oneconfig.keymap.binder", "Binder key"), color = theme.textLabel, fontSize = 12.sp)
                // Each chip flips its own remembered flag. The new value is read at the next bind
                // call, not captured earlier.
                KeyChip(label = "Ctrl", pressed = ctrl, comboHover = false, onClick = { ctrlSelected = !ctrlSelected })
                KeyChip(label = "Shift", pressed = shift, comboHover = false, onClick = { shiftSelected = !shiftSelected })
                KeyChip(label = "Alt", pressed = alt, comboHover = false, onClick = { altSelected = !altSelected })
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Receives the modifier snapshot from this recomposition, and closes the popover
                // once its onSatisfied callback fires.
                BindPopoverAssign(target, state, code, ctrl, shift, alt, onSatisfied = close)
                Spacer(Modifier.weight(1f))
                Text(translated("oneconfig.keymap.pressEsc", "Press ESC to cancel"), color = theme.textLabel, fontSize = 11.sp)
            }
        }
    }
}
