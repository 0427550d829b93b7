/*
 * Draws the cells of a settings section that edits several HUDs at once. SharedCell picks a
 * control by option kind and resolves each value across the HUD list. Its controls send live
 * changes to SharedEdits.preview and final values to SharedEdits.commit along with the option's
 * writer. SharedChoiceControl does the same for segmented choices. rememberDisplayRevision turns
 * HUD update events into a counter that callers can read to recompose. Color and choice cells need
 * a non-empty HUD list, since first() throws on an empty one.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import org.melmevik.oneconfig.api.hud.v1.Hud

@Composable
private fun SharedCell(option: SharedOption, huds: List<Hud>, edits: SharedEdits, width: Dp) {
    // re-read the values on any preview or commit
    edits.observe()
    // Keying on the option id ties remembered state to that option, so reordering options does not
    // hand one cell's state to another.
    key(option.id) {
        when (option) {
            // this option kind draws no cell
            is SharedHeader -> {}

            is SharedAmount -> {
                // When the HUDs disagree, orNull gives null, so the number control shows no value
                // while the label is flagged as mixed.
                val value = option.resolve(huds)
                LabeledControl(label = option.label, mixed = isMixed(value)) {
                    NumberControl(
                        style = option.style,
                        step = option.step,
                        integer = option.integer,
                        range = option.range,
                        value = value.orNull,
                        onPreview = { edits.preview(option.groupId, it, false) },
                        onCommit = { edits.commit(huds, option.groupId, it, option.write, false) },
                    )
                }
            }

            is SharedColor -> {
                val first = huds.first()
                val preview = option.resolve(huds)
                // A mixed color falls back to the first HUD's value so the picker opens on a real
                // color; chroma and speed below fall back the same way.
                val color = if (preview is SharedValue.Single) preview.value else option.read(first)
                val chroma = resolveShared(huds, option.readChroma)
                    .let { if (it is SharedValue.Single) it.value else option.readChroma(first) }
                val speed = resolveShared(huds, option.readSpeed)
                    .let { if (it is SharedValue.Single) it.value else option.readSpeed(first) }
                LabeledControl(label = option.label, mixed = option.isMixed(huds)) {
                    ColorControl(
                        color = OneColor(color),
                        animate = chroma,
                        speed = speed,
                        onPreview = { c, a, s ->
                            edits.preview(option.groupId, Moving.Field.Color, c.rgb)
                            edits.preview(option.groupId, Moving.Field.ChromaOn, a)
                            edits.preview(option.groupId, Moving.Field.Speed, s)
                        },
                        onCommit = { c, a, s ->
                            edits.commit(huds, option.groupId, Moving.Field.Color, c.rgb, option.write)
                            edits.commit(huds, option.groupId, Moving.Field.ChromaOn, a, option.writeChroma)
                            edits.commit(huds, option.groupId, Moving.Field.Speed, s, option.writeSpeed)
                        },
                    )
                }
            }

            is SharedGuard -> {
                LabeledControl(label = option.label) {
                    // The guard is stored as a whole percent but edited as a fraction. For
                    // example, 0.257 becomes 25.7 and rounds to 26. edits.guard / 100f converts it
                    // back for display.
                    NumberControl(
                        style = NumberStyle.MENU,
                        range = 0.01f..1f,
                        value = edits.guard / 100f,
                        onPreview = { v -> edits.preview(option.groupId, Moving.Field.Guard, (v * 100f).roundToInt().toFloat()) },
                        onCommit = { v ->
                            val percent = (v * 100f).roundToInt()
                            edits.commit(huds, option.groupId, Moving.Field.Guard, percent.toFloat())
                            huds.forEach { it.settings.layoutGuard = percent }
                        },
                    )
                }
            }

            is SharedChoice<*> -> {
                // The star projection loses E. Values, read and write all come from this one
                // option, so treating it as Any? keeps them consistent.
                @Suppress("UNCHECKED_CAST")
                SharedChoiceControl(option as SharedChoice<Any?>, huds, edits, width)
            }
        }
    }
}

@Composable
private fun <E> SharedChoiceControl(option: SharedChoice<E>, huds: List<Hud>, edits: SharedEdits, width: Dp) {
    val value = option.resolve(huds)
    val mixed = isMixed(value)
    // indexOf returns -1 if the active value is not among the listed values.
    val active = (value as? SharedValue.Single)?.value ?: option.read(huds.first())
    val selected = option.values.indexOf(active)
    // Remembering the lambda keeps its identity stable across recompositions until the option, the
    // HUDs or the edits change.
    val onSelect = remember(option, huds, edits) { { index: Int -> edits.commit(huds, option.groupId, option.values[index], option.write) } }
    val icon = option.icon
    LabeledControl(label = option.label, mixed = mixed) {
        SegmentedControl(
            options = option.values,
            selected = selected,
            labelStyle = LocalSystemTypography.current.body,
            optionToIcon = icon,
            style = SegmentedControlStyle(
                height = 44.dp,
                optionSize = width * 0.085f,
            ),
            onSelect = onSelect,
        )
    }
}

@Composable
private fun rememberDisplayRevision(huds: List<Hud>): Int {
    // Keying on huds resets the counter to 0 whenever a different list is passed.
    var revision by remember(huds) { mutableIntStateOf(0) }
    DisposableEffect(huds) {
        val disposers = huds.map { hud ->
            hud.registerUpdateListener {
                // Updates that arrive while Editing is active do not bump the revision.
                if (!Editing.active) revision++
            }
        }
        onDispose {
            // Each registration returns a disposer. Disposing them all when the list changes or
            // the cell leaves composition stops the listeners from outliving it.
            disposers.forEach { it.dispose() }
        }
    }
    return revision
}
