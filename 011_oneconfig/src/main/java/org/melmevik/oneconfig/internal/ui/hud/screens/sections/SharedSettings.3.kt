/*
 * Builds Compose controls that edit one setting across several selected HUDs at once.
 * SharedPadding draws the padding card only when all four padding options are shared by the given
 * HUDs, and writes each edit to every HUD. SharedCell picks a control for each option type;
 * toggles draw nothing here. When the HUDs agree, a control shows the single resolved value;
 * otherwise it falls back to the first HUD and marks the control as mixed. Color and choice edits
 * call snapshot before each write.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.hud.v1.Hud

@Composable
private fun SharedPadding(huds: List<Hud>, query: String) {
    // If any of the four ids is missing or is not a SharedAmount, the return inside map leaves the
    // whole composable, so no padding card is drawn. The list order fixes the indexes read below.
    val sides = listOf("padLeft", "padRight", "padTop", "padBottom").map {
        SharedOptions.find(it) as? SharedAmount ?: return
    }
    if (!sides.all { SharedOptions.isShared(it, huds) }) return
    val left = sides[0]
    val right = sides[1]
    val top = sides[2]
    val bottom = sides[3]
    var revision by remember { mutableIntStateOf(0) }
    // Reading the revision here recomposes the section after each edit.
    revision
    // Keyed on huds so the lambda is rebuilt when the selection changes. Each call writes the
    // value to every HUD, then bumps revision so the rows read fresh values.
    val edit = remember(huds) {
        { write: (Hud, Float) -> Unit, value: Float ->
            for (hud in huds) write(hud, value)
            revision++
        }
    }
    // Starts in per-side mode when any HUD has unequal opposite sides; for example, left 4 and
    // right 6 start per-side. With no key, the user's choice survives later selection changes.
    var perSide by remember {
        mutableStateOf(huds.any { it.padLeft != it.padRight || it.padTop != it.padBottom })
    }
    CardSection(
        "Padding",
        query,
        arrayOf("Horizontal", "Vertical", "Per side", "Left", "Right", "Top", "Bottom"),
    ) { width ->
        SharedPaddingRows(perSide, { perSide = it }, left, right, top, bottom, huds, edit, revision, width)
    }
}

@Composable
private fun SharedCell(option: SharedOption, huds: List<Hud>, edits: SharedEdits, width: Dp) {
    edits.observe()
    // Ties the remembered state inside each control to the option's id, not to its position.
    key(option.id) {
        when (option) {
            is SharedToggle<*> -> Unit

            is SharedChoice<*> -> {
                @Suppress("UNCHECKED_CAST")
                SharedChoiceControl(option as SharedChoice<Any?>, huds, edits, width)
            }

            is SharedAmount -> {
                val value = option.resolve(huds)
                LabeledControl(option.label, mixed = isMixed(value)) {
                    SharedAmountControl(huds, edits, value, option, width)
                }
            }

            is SharedColor -> {
                val first = huds.first()
                val single = option.resolve(huds) as? SharedValue.Single
                // When the HUDs disagree, color, chroma and speed each fall back to the first
                // HUD's value, so the picker still shows something while mixed flags the
                // disagreement.
                val argb = (single?.value ?: option.read(first)).toInt()
                val rgb = resolveShared(huds, option.readChroma) as? SharedValue.Single
                val chroma = rgb?.value ?: option.readChroma(first)
                val betweenWidth = resolveShared(huds, option.readSpeed) as? SharedValue.Single
                val speed = betweenWidth?.value ?: option.readSpeed(first)
                LabeledControl(option.label, mixed = option.isMixed(huds)) {
                    ColorPicker(
                        value = argb.toLong(),
                        onValueChange = { next ->
                            edits.snapshot()
                            edits.edit(option, next.toInt())
                        },
                        chroma = chroma,
                        onChromaChange = { on ->
                            edits.snapshot()
                            edits.edit(option.chroma, on)
                        },
                        chromaSpeed = speed,
                        onChromaSpeedChange = { value ->
                            edits.snapshot()
                            edits.edit(option.speed, value)
                        },
                        supportsAlpha = true,
                        label = "Color",
                        mixed = option.isMixed(huds),
                        modifier = Modifier.widthIn(max = 320.dp),
                    )
                }
            }

            is SharedAction -> LabeledControl(option.label) {
                Button(option.actionLabel) {
                    option.perform(huds)
                }
            }
        }
    }
}

@Composable
private fun <E> SharedChoiceControl(option: SharedChoice<E>, huds: List<Hud>, edits: SharedEdits, width: Dp) {
    val resolved = option.resolve(huds)
    val mixed = isMixed(resolved)
    // A mixed value shows the first HUD's choice.
    val shown = (resolved as? SharedValue.Single)?.value ?: option.read(huds.first())
    val values = option.choices(huds)
    // Gives -1 when the shown value is not in the current choices, and that -1 is passed on as the
    // selection.
    val selected = values.indexOf(shown)
    // Rebuilt whenever the choice list changes, so an index always maps into the same list the
    // control was drawn from.
    val onSelect: (Int) -> Unit = remember(option, huds, values, edits) {
        { index: Int ->
            edits.snapshot()
            val picked = values[index]
            edits.edit(option, picked)
        }
    }
    val icon = option.icon
    LabeledControl(option.label, mixed = mixed) {
        val iconFor = if (icon != null) { { v: E -> icon(v) } } else null
        ChoiceControl(values, selected, onSelect, iconFor = iconFor, modifier = Modifier.fillMaxWidth())
    }
}
