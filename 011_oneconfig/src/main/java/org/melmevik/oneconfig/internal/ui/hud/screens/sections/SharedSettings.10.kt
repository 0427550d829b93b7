/*
 * Renders the controls that edit settings shared across a selection of HUDs. SharedPropertyRows
 * takes the groups from SharedSettings, filters their options by the search query, packs options
 * that share a row number together and shows each group in a collapsible section. SharedCell turns
 * each option into a control by its kind and reads values through mixedRead, treating a null
 * result as mixed. Every write it makes through a switch, dropdown, radio group, color picker,
 * image picker or finished slider drag is followed by edits.bump(). rememberDisplayRevision counts
 * display-listener events on the HUDs' candidate properties, registering the listener when
 * composed and removing it on disposal.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.util.function.Consumer
import org.melmevik.design.ui.components.RadioGroup
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.internal.ui.components.settings.Dropdown
import org.melmevik.oneconfig.internal.ui.fonts.fontFileDrop
import org.melmevik.oneconfig.internal.ui.screens.installDroppedFonts

/** Several shared options laid out side by side in one row. */
private class SharedRows(val rows: List<SharedOption>, val width: Dp)

/**
 * Grouped shared property control rows.
 */
@Composable
private fun SharedPropertyRows(huds: List<Hud>, query: String, edits: SharedEdits) {
    /**
     * With an empty selection nothing is composed, so the code below always has at least one HUD
     * to read from.
     */
    if (huds.isEmpty()) return
    val valueWidth = dropdownControlWidth()
    /**
     * The selection is keyed on the huds list, so a new list resets every remembered value keyed
     * on it.
     */
    val selection = remember(huds) { huds }
    // List queries snapshot-read the shared settings
    key(edits.revision) {
        val visible = remember(selection, query, edits.revision) {
            // Headless options are always hidden, and font choices appear only while searching.
            // Options are bucketed by row number and sorted, so rows 0, 1, 1 give one single
            // option followed by a SharedRows holding two.
            SharedSettings.select(selection).groups.mapNotNull { group ->
                val rows = group.options
                    .filter { !it.headless && it.matchesQuery(query) }
                    .let { if (query.isBlank()) it.filterNot { option -> option is SharedFontChoice } else it }
                    .groupBy { it.row }
                    .toList()
                    .sortedBy { it.first }
                    .flatMap { (_, opts) ->
                        if (opts.size > 1) {
                            // Every packed row shares the dropdown control width computed once
                            // above.
                            listOf(SharedRows(opts, valueWidth))
                        } else {
                            listOf(opts.single())
                        }
                    }
                // Empty groups are dropped only during a search; with a blank query a group keeps
                // its title even with no rows.
                if (query.isNotBlank() && rows.isEmpty()) return@mapNotNull null
                group.title to rows
            }
        }
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            list(visible) { (title, rows) ->
                var expanded by remember(title) { mutableStateOf(true) }
                CollapsibleSection(title, title, expanded, { expanded = !expanded }) {
                    BoxWithConstraints {
                        // A lone option gets half the available width, while packed rows are laid
                        // out by OptionRow with the stored width.
                        list(rows, variant = { if (it is SharedOption) 3 else 2 }) { row ->
                            when (row) {
                                is SharedOption -> SharedCell(row, selection, edits, maxWidth / 2)
                                is SharedRows -> OptionRow(2, row.rows, { true }, row.width) { r, w ->
                                    SharedCell(r, selection, edits, w)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Picks a control per option kind and refreshes the shared revision after each write so other
 * cells re-read their values.
 */
@Composable
private fun SharedCell(option: SharedOption, huds: List<Hud>, edits: SharedEdits, width: Dp) {
    // Read here so the image picker's describe lambda below depends on the revision.
    val revision = edits.revision
    when (option) {
        is SharedChoice<*> -> SharedChoiceControl(option, huds, edits, width)

        is SharedToggle -> {
            val mixed = mixedRead { option.state(huds) }
            // The indeterminate state shows only when the values are mixed and the option allows
            // three states; the switch is on only when every HUD reads true.
            StandardSwitch(mixed == null && option.tristate, mixed == true, fillMaxWidth = true) {
                option.write(huds, it); edits.bump()
            }
        }

        is SharedColorSong -> {
            val seen = key(
                option.name,
                option.apply
            ) { mixedRead(option.state) }
            // Maps true to false and keeps false or null as they are, so the first flag is null
            // only when the values disagree.
            val highlight = if (seen == true) false else seen
            StandardSwitch(highlight, seen == true, fillMaxWidth = false) {
                option.apply(huds, it); edits.bump()
            }
        }

        is SharedSlider -> {
            // The local value is reset whenever the selection, revision or option changes, and
            // null means the HUDs differ.
            var local by remember(huds, revision, option) { mutableStateOf(mixedRead { option.value(huds) }) }
            // Values are applied on every drag step, but the bump waits until the drag finishes so
            // the revision key does not rebuild the slider mid-gesture. A mixed value starts the
            // thumb at 0 and shows the label Mixed, and a width of zero or less lets the slider
            // fill the space.
            StandardSlider(
                value = local ?: 0f, min = option.min, max = option.max, step = option.step,
                onValueChange = {
                    local = it; option.apply(huds, it)
                },
                onValueChangeFinished = { edits.bump() },
                width = width, fillSpace = width <= 0.dp,
                valueLabel = if (local == null) "Mixed" else option.label(local!!),
                enabled = option.condition(huds),
            )
        }

        is SharedMeter -> ReadoutCell(
            "${option.unit.imperial(option.value(huds) ?: 0)} / ${option.unit.metric(option.value(huds) ?: 0)}",
            width,
        )

        is SharedHotkey -> Keybinder(
            value =917504 or InputBind.KeyBind(option.keyCode(huds) ?: 0).get(),
            onClick = { edits.bump() }, modifier = Modifier.width(width),
            key = "shared_hotkey_${option.name}",
        )

        is SharedButton -> SharedActionButton(option.label, option.danger, Modifier.glideClick(option.apply(huds)), width)

        is SharedColorPicker -> {
            // mixed image color: empty fill + mixed dash
            val control = remember(option) { mixedOutlinedIcon(SharedIcon.Dash) }
            // Mixed is decided from a separate read; the color shown falls back to transparent
            // when the read is null.
            val mixed = mixedRead { option.color(huds) } == null
            ColorPicker(
                option.color(huds) ?: Color.Transparent, option.allowAlpha, option.showSwatches,
                option.title, option.description, width, mixed, control,
            ) {
                option.setColor(huds, it); edits.bump()
            }
        }

        is SharedImagePicker -> ImagePickerControl(
            option.title, option.path(huds),
            { option.choose(huds); edits.bump() },
            { revision; option.describe(huds) },
            identity = "shared_${option.name}",
            modifier = Modifier.fillMaxWidth(),
            defaultSaver = null,
        )

        is SharedPosition -> ReadoutCell(option.label(huds), width)
    }
}

/**
 * Chooses between a labelled radio group, an icon-only radio group, a font dropdown that accepts
 * dropped files and a plain dropdown, all sharing one select handler.
 */
@Composable
private fun <E> SharedChoiceControl(option: SharedChoice<E>, huds: List<Hud>, edits: SharedEdits, width: Dp) {
    // Restarting on option, selection or revision re-reads the index after every edit.
    key(option, huds, edits.revision) {
        val idx = mixedRead { option.read(huds) }
        val mixed = idx == null
        // For a mixed value, the radio groups get -1 so that no segment is selected, while the
        // dropdowns show index 0 with the mixed flag.
        val selected = idx ?: 0
        val values = remember(edits.revision) { option.allValues() }
        // The handler turns an index into the value from allValues, applies it to every HUD in the
        // selection and then bumps.
        val onSelect: (Int) -> Unit = remember(option, huds, values, edits) {
            { index ->
                option.apply(huds, values[index])
                edits.bump()
            }
        }
        val icon = option.segmentIcon
        // The segmented branch is checked first, so an option with both the segmented flag and an
        // icon keeps its text labels.
        if (option.segmented) {
            RadioGroup(
                if (mixed) -1 else selected,
                values.indices.toList(),
                onSelect,
                label = remember(option, values) { { index: Int -> option.name(values[index]) } },
                orientation = Orientation.Horizontal,
                fillWidth = true,
            )
        } else if (icon != null) {
            // icon-only segments: labels stay empty
            RadioGroup(
                if (mixed) -1 else selected,
                values.indices.toList(),
                onSelect,
                label = remember { { _: Int -> "" } },
                orientation = Orientation.Horizontal,
                fillWidth = true,
                icon = remember(icon, values) { { index: Int -> icon(values[index]) } },
            )
        } else if (option is SharedFontChoice) {
            // dropping font files installs them and applies the first family to the selection
            Box(
                Modifier.fontFileDrop(remember(option, huds, edits) {
                    { paths ->
                        installDroppedFonts(paths) { family ->
                            option.applyFamily(huds, family)
                            // The bump after applying makes the dropdown re-read the new family.
                            edits.bump()
                        }
                    }
                })
            ) {
                Dropdown(values.map(option.name), selected, onSelect, width, mixed = mixed)
            }
        } else {
            Dropdown(values.map(option.name), selected, onSelect, width, mixed = mixed)
        }
    }
}

/** Counter that increases whenever a display listener of a shared property of [huds] fires. */
@Composable
private fun rememberDisplayRevision(huds: List<Hud>): Int {
    // The counter restarts at zero for a new selection.
    var revision by remember(huds) { mutableIntStateOf(0) }
    // Keyed on huds, so the listener is removed from the old properties before it is added to the
    // new ones.
    DisposableEffect(huds) {
        // A single listener instance is used so that removal matches the one that was registered.
        val listener = Consumer<Any?> {
            revision += 1
        }
        // The list is captured once so that onDispose detaches from exactly the properties that
        // were registered.
        val properties = huds.flatMap(SharedProperties::candidates)
        properties.forEach { it.addDisplayListener(listener) }
        onDispose {
            properties.forEach { it.removeDisplayListener(listener) }
        }
    }
    // Callers that read this value recompose each time a display listener fires.
    return revision
}
