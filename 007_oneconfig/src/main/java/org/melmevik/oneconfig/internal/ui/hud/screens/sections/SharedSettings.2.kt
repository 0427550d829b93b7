package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.hud.v1.Hud

/**
 * A card for one section, holding the options that all selected huds share. When the section's
 * Show Background toggle is shared, it becomes the card's switch, which shows on, off or mixed.
 */
@Composable
internal fun SharedCard(section: SharedSection, huds: List<Hud>, query: String, edits: SharedEdits) {
    val options = SharedOptions.shared(section, huds)
    // An empty list means the selection shares nothing in this section, so the card is hidden.
    if (options.isEmpty()) return
    // This is null when the option is missing or is not a toggle; the card then has no switch,
    // because enabled is null.
    val master = options.firstOrNull { it.id == "showBackground" } as? SharedToggle
    // Reading the revision makes the card recompose after each edit.
    edits.revision
    val masterResolved = master?.resolve(huds)
    CardSection(
        title = section.title,
        query = query,
        labels = *options.map { it.label }.toTypedArray(),
        enabled = masterResolved?.let { isOn(it) },
        mixed = masterResolved != null && isMixed(masterResolved),
        onEnabledChange = remember(master, huds, edits) {
            { on: Boolean -> if (master != null) edits.set(huds) { master.setAll(huds, on) } }
        },
    ) { col1 ->
        for (option in options) {
            // The Show Background toggle already drives the card's switch, so it gets no cell of
            // its own. The identity check matches only that one instance.
            if (option === master) continue
            SharedCell(option, huds, edits, col1)
        }
    }
}

/**
 * The Padding card: Horizontal and Vertical controls that set both sides of a pair at once, or, with
 * Per side on, one control for each side. It is hidden unless all four padding options are shared
 * by the selection.
 */
@Composable
internal fun SharedPadding(huds: List<Hud>, query: String) {
    val options = listOf("padLeft", "padRight", "padTop", "padBottom").map {
        // The return here leaves SharedPadding itself, so the card is hidden when any of the four
        // ids is not found or is not a SharedAmount.
        SharedOptions.find(it) as? SharedAmount ?: return
    }
    if (!options.all { SharedOptions.isShared(it, huds) }) return
    // The order follows the id list above: left, right, top, bottom.
    val (left, right, top, bottom) = options
    var revision by remember { mutableIntStateOf(0) }
    // Reading the revision makes the card recompose after each edit.
    revision
    // Writes a padding value to every selected hud and bumps the revision.
    val edit = remember(huds) {
        { write: (Hud, Float) -> Unit, value: Float ->
            huds.forEach { write(it, value) }
            revision++
        }
    }
    // Starts per side when any selected hud has uneven padding.
    var perSide by remember {
        // The remember has no keys, so this is worked out once and a later change of selection
        // does not reset the toggle.
        mutableStateOf(huds.any { it.padLeft != it.padRight || it.padTop != it.padBottom })
    }
    CardSection(
        title = "Padding",
        query = query,
        labels = *arrayOf("Horizontal", "Vertical", "Per side", "Left", "Right", "Top", "Bottom"),
    ) { col ->
        LabeledControl(label = "Per side", mixed = false) {
            SingleToggle(
                on = perSide,
                onChange = { perSide = it },
                width = col,
                contentDescription = "Per side",
            )
        }
        // Restarts the fields after an edit so they show the written values.
        key(revision) {
            if (perSide) {
                SharedAmountCell("Left", left, left.resolve(huds), col) { edit(left.write, it) }
                SharedAmountCell("Right", right, right.resolve(huds), col) { edit(right.write, it) }
                SharedAmountCell("Top", top, top.resolve(huds), col) { edit(top.write, it) }
                SharedAmountCell("Bottom", bottom, bottom.resolve(huds), col) { edit(bottom.write, it) }
            } else {
                // The Horizontal control shows the left value, and any edit writes it to both left
                // and right, so uneven pairs become even. Each edit call bumps the revision, so
                // one change here bumps it twice.
                SharedAmountCell("Horizontal", left, left.resolve(huds), col) {
                    edit(left.write, it)
                    edit(right.write, it)
                }
                SharedAmountCell("Vertical", top, top.resolve(huds), col) {
                    edit(top.write, it)
                    edit(bottom.write, it)
                }
            }
        }
    }
}

/**
 * One option across the selection. It shows the common value read from [huds], or a mixed state;
 * editing it writes the new value to every selected element.
 */
@Composable
private fun SharedCell(option: SharedOption, huds: List<Hud>, edits: SharedEdits, width: Dp) {
    // Reading the revision makes the cell recompose after each edit.
    edits.revision
    // Keying by id ties each cell's state to its option rather than to its place in the list.
    key(option.id) {
        when (option) {
            // Toggles get no cell of their own.
            is SharedToggle -> Unit

            is SharedAmount -> {
                val resolved = option.resolve(huds)
                LabeledControl(label = option.label, mixed = isMixed(resolved)) {
                    SharedAmountCell(option.label, option, resolved, width) { newValue ->
                        edits.set(huds) { option.setAll(huds, newValue) }
                    }
                }
            }

            is SharedColor -> {
                // When the selection differs on colour, chroma or speed, the control shows the
                // first hud's value, and the mixed flag marks it.
                val first = huds.first()
                val rgb = (option.resolve(huds) as? SharedValue.Single<Int>)?.value
                    ?: option.read(first)
                val chroma = (resolveShared(huds, option.readChroma) as? SharedValue.Single<Boolean>)?.value
                    ?: option.readChroma(first)
                val speed = (resolveShared(huds, option.readSpeed) as? SharedValue.Single<Float>)?.value
                    ?: option.readSpeed(first)
                LabeledControl(option.label, mixed = option.isMixed(huds)) {
                    SharedColorCell(
                        label = option.label,
                        color = rgb,
                        chroma = chroma,
                        speed = speed,
                        onColor = { argb -> edits.set(huds) { option.setAll(huds, argb) } },
                        onChroma = { on -> edits.set(huds) { option.setChromaAll(huds, on) } },
                        onSpeed = { value -> edits.set(huds) { option.setSpeedAll(huds, value) } },
                    )
                }
            }

            is SharedAction -> LabeledControl(option.label) {
                SharedActionCell(option, huds) { edits.set(huds) { option.apply(huds) } }
            }

            is SharedChoice<*> -> SharedChoiceControl(option, huds, edits, width)
        }
    }
}
