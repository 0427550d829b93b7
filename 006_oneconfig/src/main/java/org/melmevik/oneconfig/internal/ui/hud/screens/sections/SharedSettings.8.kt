/*
 * Renders the controls for settings shared across several selected HUDs. SharedCell picks a
 * control by option kind: a number field for amounts, a colour swatch with chroma settings for
 * colours, toggle buttons for modifier flags, and SharedChoiceControl for choices. Each control
 * shows a value resolved from the HUD list and applies any change to every HUD in it, then calls
 * edits.bump(). Callbacks are remembered against option, huds and edits, so they are rebuilt only
 * when one of those changes.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.components.NumberField
import org.melmevik.oneconfig.api.ui.v1.components.RadioGroup
import org.melmevik.oneconfig.internal.ui.components.settings.Dropdown

/**
 * One shared control. Every change is applied to all of [huds] at once and then reported through [edits].
 */
@Composable
private fun SharedCell(option: SharedOption, huds: List<Hud>, edits: SharedEdits, width: Dp) {
    when (option) {
        is SharedAmount -> {
            // The resolved value is single or mixed; isMixed() picks the field's format, so a
            // mixed amount is marked as such even though a number is still shown.
            val value = option.resolve(huds)
            SharedRow(option.label) {
                // A mixed value has no single number of its own, so the first HUD's value is shown.
                val current = if (value is SharedValue.Single) value.value else option.read(huds.first())
                NumberField(
                    value = current,
                    range = option.min..option.max,
                    step = option.step,
                    unit = option.unit,
                    format = mixedFormat(value.isMixed()),
                    fontSize = 13.sp,
                    onValueChange = remember(option, huds, edits) {
                        { it: Float ->
                            option.apply(huds, it)
                            // The bump comes after the value is written to every HUD, so anything
                            // that reacts to edits sees the new value.
                            edits.bump()
                        }
                    },
                    integer = false,
                    width = width,
                    decimals = 2,
                )
            }
        }

        is SharedColor -> {
            // Colour, chroma and speed are read from the first HUD only, so differing colours show
            // the first HUD's settings. The list must not be empty here, because first() throws on
            // an empty list.
            val hud = huds.first()
            val color = option.read(hud)
            val chroma = option.readChroma(hud)
            val speed = option.readSpeed(hud)
            SharedRow(option.label) {
                ColorSwatch(
                    Color(color),
                    chroma,
                    speed,
                    remember(option, huds, edits) {
                        { picked: Color ->
                            option.apply(huds, picked.toArgb())
                            edits.bump()
                        }
                    },
                    remember(option, huds, edits) {
                        { enabled: Boolean, chromaSpeed: Float ->
                            option.applyChroma(huds, enabled, chromaSpeed)
                            edits.bump()
                        }
                    },
                )
            }
        }

        is SharedModifiers -> SharedRow(option.label) {
            ModifierButtons(
                option.flags.map { flag ->
                    val value = flag.resolve(huds)
                    ModifierToggle(
                        flag.icon,
                        hudPanelText(flag.icon, flag.label),
                        value.isOn(),
                        remember(flag, huds, value, edits) {
                            {
                                flag.apply(huds, !value.isOn())
                                edits.bump()
                            }
                        },
                    )
                },
            )
        }

        is SharedChoice<*> -> SharedChoiceControl(option, huds, edits, width)
    }
}

/**
 * A choice shared by every selected HUD: segmented choices and choices with icons are radio groups,
 * the rest a dropdown.
 */
@Composable
private fun <E> SharedChoiceControl(option: SharedChoice<E>, huds: List<Hud>, edits: SharedEdits, width: Dp) {
    val value = option.resolve(huds)
    val mixed = value.isMixed()
    val current = if (value is SharedValue.Single) value.value else option.read(huds.first())
    // indexOf gives -1 when the current value is not among option.values. With values [A, B, C]
    // and current B, selected is 1.
    val selected = option.values.indexOf(current)
    // The controls report an index, which is mapped back to option.values before it is applied to
    // every HUD.
    val onSelect = remember(option, huds, edits) {
        { index: Int ->
            option.apply(huds, option.values[index])
            edits.bump()
        }
    }
    // The icon is copied into a local so the null check below smart-casts it for the icon lambda.
    val icon = option.icon
    SharedRow(option.label) {
        if (option.segmented) {
            // A mixed selection leaves every button unselected.
            RadioGroup(
                selected = if (mixed) -1 else selected,
                options = option.values.indices.toList(),
                onSelect = onSelect,
                label = remember(option) { { it: Int -> option.name(option.values[it]) } },
                orientation = Orientation.Horizontal,
                fill = true,
            )
        } else if (icon != null) {
            // Icons take the place of text here, so every label is the empty string.
            RadioGroup(
                selected = if (mixed) -1 else selected,
                options = option.values.indices.toList(),
                onSelect = onSelect,
                label = remember { { _: Int -> "" } },
                orientation = Orientation.Horizontal,
                fill = true,
                icon = remember(icon, option) { { it: Int -> icon(option.values[it]) } },
            )
        } else {
            // Names are listed in the same order as option.values, so the dropdown's index maps
            // straight back through onSelect. The mixed state is passed as its own flag rather
            // than by clearing the selection.
            Dropdown(option.values.map(option.name), selected, onSelect, width, mixed = mixed)
        }
    }
}
