/*
 * Renders a mod-list sort control: a button showing the current sort mode, a dropdown listing
 * every mode, and an anchored confirmation for modes that ask for one. The four built-in modes
 * come first, then the modes from ModSortModes.all(). The current mode is looked up by id in
 * ModSortStore. Picking a row closes the menu. A mode with no confirmation is applied at once;
 * otherwise it becomes pending and is applied only when the confirmation is accepted.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.ModSortMode
import org.melmevik.oneconfig.api.ui.v1.ModSortModes
import org.melmevik.oneconfig.api.ui.v1.a11y.A11yRole
import org.melmevik.oneconfig.api.ui.v1.a11y.Motion
import org.melmevik.oneconfig.api.ui.v1.components.AnchoredConfirm
import org.melmevik.oneconfig.api.ui.v1.components.ControlStyle
import org.melmevik.oneconfig.api.ui.v1.components.DropdownMenu
import org.melmevik.oneconfig.api.ui.v1.components.Placement
import org.melmevik.oneconfig.api.ui.v1.components.oneConfigClickable
import org.melmevik.oneconfig.internal.ui.api.ModSortStore
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.accent

/**
 * Built-in modes have no-op onSelect callbacks, so choosing one only records its id in
 * ModSortStore.
 */
private val customMode = ModSortMode("custom", "dots-grid", "Custom order", onSelect = {})
private val alphabeticalMode = ModSortMode("alphabetical", "capitalized", "Name, A to Z", onSelect = {})
private val enabledFirstMode = ModSortMode("enabled-first", "check-circle", "Enabled first", onSelect = {})
private val disabledFirstMode = ModSortMode("disabled-first", "x-circle", "Disabled first", onSelect = {})

private val SortButtonHeight = 32.dp
private val SortMenuWidth = 220.dp

/**
 * Built-in ids map to translation keys, with the mode's own title as fallback text; any other id
 * shows its title untranslated.
 */
private fun ModSortMode.label() = when (id) {
    "custom" -> translated("oneconfig.mods.sort.custom", title)
    "enabled-first" -> translated("oneconfig.mods.sort.enabled_first", title)
    "disabled-first" -> translated("oneconfig.mods.sort.disabled_first", title)
    "alphabetical" -> translated("oneconfig.mods.sort.alphabetical", title)
    else -> title
}

/**
 * Only the custom mode gets a hint, shown as a second line in its menu row; every other mode
 * returns null and gets none.
 */
private fun ModSortMode.hint(): String? = if (id == "custom") translated("oneconfig.mods.sort.custom.hint", "Drag cards to reorder") else null

@Composable
fun ModSortControl(modifier: Modifier = Modifier) {
    // Built-in modes precede registered ones, so if a registered mode reuses a built-in id,
    // firstOrNull below matches the built-in.
    val modes = listOf(customMode, alphabeticalMode, enabledFirstMode, disabledFirstMode) + ModSortModes.all()
    // An unset or unknown stored id falls back to customMode, so the button always has a label to
    // show.
    val selected = modes.firstOrNull { it.id == ModSortStore.selectedId } ?: customMode
    var open by remember { mutableStateOf(false) }
    var confirming by remember { mutableStateOf(false) }
    // Starts as customMode only so the hidden confirmation has a mode to format; it matters once a
    // row sets it.
    var pending by remember { mutableStateOf(customMode) }

    // Writes the id to the store before running the mode's own callback.
    fun apply(mode: ModSortMode) {
        ModSortStore.select(mode.id)
        mode.onSelect()
    }

    Box(modifier) {
        SortButton(selected.label(), open) { open = !open }
        DropdownMenu(
            expanded = open,
            onDismiss = { open = false },
            modifier = Modifier.width(SortMenuWidth),
            placement = Placement.BelowEnd,
        ) {
            modes.forEach { mode ->
                SortMenuRow(mode, mode.id == selected.id) {
                    open = false
                    // Choosing the already selected mode only closes the menu.
                    if (mode.id != selected.id) {
                        // A null confirmation means no prompt; any other value defers the switch
                        // until the user confirms.
                        if (mode.confirmation == null) apply(mode)
                        else {
                            pending = mode
                            confirming = true
                        }
                    }
                }
            }
        }
        // The message is the translated title plus a space and the confirmation text. For example,
        // a pending "Custom order" gives "Sort by Custom order?" followed by that text. A missing
        // confirmLabel falls back to the translated "Switch".
        AnchoredConfirm(
            expanded = confirming,
            text = translated("oneconfig.mods.sort.confirm.title", "Sort by %s?", pending.label()) + " " + pending.confirmation.orEmpty(),
            confirmLabel = pending.confirmLabel ?: translated("oneconfig.mods.sort.confirm", "Switch"),
            onDismiss = { confirming = false },
            onConfirm = { apply(pending) },
            style = ControlStyle.Primary,
            placement = Placement.BelowEnd,
        )
    }
}

/**
 * Draws the pill button that toggles the menu. Its accessibility label embeds the current mode,
 * for example "Sort mods: Name, A to Z".
 */
@Composable
private fun SortButton(label: String, open: Boolean, onClick: () -> Unit) {
    val theme = LocalTheme.current
    val source = rememberInteractionSource()
    val hovered by source.collectIsHoveredAsState()
    // Open takes priority over hover, so the border stays accent-coloured while the menu is shown
    // even if the pointer leaves.
    val border by Motion.animateColorAsState(if (open) accent else if (hovered) theme.textColorSecondary else theme.borderColor)
    val shape = theme.buttonShape
    Row(
        modifier = Modifier
            .height(SortButtonHeight)
            .clip(shape)
            .background(theme.componentBackground, shape)
            .border(1.dp, border, shape)
            .oneConfigClickable(
                translated("oneconfig.mods.sort.button", "Sort mods: %s", label),
                onClick = onClick,
                role = A11yRole.Button,
                interactionSource = source,
            )
            .padding(start = 12.dp, end = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A leading sort icon and a trailing chevron frame the single-line label.
        Icon("sort", theme.textColorSecondary, Modifier.size(15.dp))
        Text(label, color = theme.textColor, fontSize = 13.sp, maxLines = 1)
        Icon("down", theme.textColorSecondary, Modifier.size(14.dp))
    }
}

/**
 * Draws one mode row, exposed to accessibility as a radio button whose checked state marks the
 * current mode.
 */
@Composable
private fun SortMenuRow(mode: ModSortMode, checked: Boolean, onClick: () -> Unit) {
    val theme = LocalTheme.current
    val source = rememberInteractionSource()
    val hovered by source.collectIsHoveredAsState()
    // Both targets use the text colour and differ only in alpha, so the hover fill fades in rather
    // than shifting hue from a different transparent colour.
    val fill by Motion.animateColorAsState(if (hovered) theme.textColor.copy(alpha = 0.07f) else theme.textColor.copy(alpha = 0f))
    val shape = theme.buttonShape
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 36.dp)
            .clip(shape)
            .background(fill, shape)
            .oneConfigClickable(mode.label(), onClick = onClick, role = A11yRole.RadioButton, checked = checked, interactionSource = source)
            .padding(horizontal = 10.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 16dp box keeps its space even without a tick, so labels in checked and
        // unchecked rows line up.
        Box(Modifier.size(16.dp), contentAlignment = Alignment.Center) {
            if (checked) Icon("tick", accent, Modifier.size(16.dp))
        }
        Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
            Text(mode.label(), color = theme.textColor, fontSize = 13.sp, maxLines = 1)
            // The hint line appears only when hint() returns text, which is the custom mode alone.
            mode.hint()?.let { Text(it, color = theme.textColorSecondary, fontSize = 11.sp, maxLines = 1) }
        }
    }
}
