package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.components.NumberField
import org.melmevik.oneconfig.api.ui.v1.components.RadioGroup
import org.melmevik.oneconfig.internal.ui.components.settings.Dropdown

/** Whether a resolved flag is uniformly on across the selection. */
private fun SharedValue<Boolean>.isOn(): Boolean = (this as? SharedValue.Single<Boolean>)?.value == true

/** Whether the selected HUDs disagree on this value. */
private fun SharedValue<*>.isMixed(): Boolean = this !is SharedValue.Single<*>

/** Number formatter that shows a placeholder while the selection disagrees. */
private fun mixedFormat(mixed: Boolean): (Float) -> String = { value -> if (mixed) "Mixed" else value.toString() }

/**
 * One bulk-edit control for a multi-selection. Every edit is written to all [huds] and then
 * [edits] is bumped so the panel refreshes.
 */
@Composable
private fun SharedCell(
    option: SharedOption,
    huds: List<Hud>,
    edits: SharedEdits,
    width: Dp,
) {
    // huds must be non-empty, because several branches read huds.first() and that throws on an
    // empty list.
    when (option) {
        is SharedAmount -> {
            val value = option.resolve(huds)
            SharedRow(option.label) {
                NumberField(
                    // a uniform selection shows its shared value, otherwise the first HUD's
                    value = (value as? SharedValue.Single<Float>)?.value ?: option.read(huds.first()),
                    onValueChange = {
                        option.apply(huds, it)
                        edits.bump()
                    },
                    range = option.min..option.max,
                    step = option.step,
                    integer = false,
                    unit = option.unit,
                    format = mixedFormat(value.isMixed()),
                    width = width,
                    decimals = 2,
                    fontSize = 13.sp,
                )
            }
        }

        is SharedColor -> {
            // Color and chroma come from the first HUD only, with no mixed state, but edits are
            // written to every selected HUD.
            val hud = huds.first()
            val color = option.read(hud)
            val chroma = option.chromaEnabled(hud)
            val speed = option.chromaSpeed(hud)
            SharedRow(option.label) {
                ColorSwatch(
                    Color(color),
                    chroma,
                    speed,
                    {
                        option.apply(huds, it.toArgb())
                        edits.bump()
                    },
                    { enabled, chromaSpeed ->
                        option.applyChroma(huds, enabled, chromaSpeed)
                        edits.bump()
                    },
                )
            }
        }

        is SharedModifiers -> SharedRow(option.label) {
            ModifierButtons(
                option.flags.map { flag ->
                    val value = flag.resolve(huds)
                    // isOn is false for a mixed flag, so a mixed toggle shows as off and a click
                    // turns the flag on for every selected HUD.
                    ModifierToggle(flag.icon, hudPanelText(flag.icon, flag.label), value.isOn()) {
                        // flips every selected HUD to the opposite of the resolved state
                        flag.apply(huds, !value.isOn())
                        edits.bump()
                    }
                }
            )
        }

        is SharedChoice<*> -> SharedChoiceControl(option, huds, edits, width)
    }
}

/**
 * A choice shown as a segmented radio group, an icon radio group, or a dropdown of names.
 * A mixed selection shows no selected entry.
 */
@Composable
private fun <E> SharedChoiceControl(
    option: SharedChoice<E>,
    huds: List<Hud>,
    edits: SharedEdits,
    width: Dp,
) {
    val value = option.resolve(huds)
    val mixed = value.isMixed()
    // When the selection is mixed this falls back to the first HUD's value. indexOf gives -1 if
    // that value is not in option.values.
    val selected = option.values.indexOf((value as? SharedValue.Single<E>)?.value ?: option.read(huds.first()))
    // The index comes from the controls below, so it always lies within option.values.
    val onSelect: (Int) -> Unit = { index ->
        option.apply(huds, option.values[index])
        edits.bump()
    }
    val icon = option.icon
    SharedRow(option.label) {
        when {
            // segmented takes priority, so an option with an icon still shows text labels when
            // segmented is set.
            option.segmented -> RadioGroup(
                if (mixed) -1 else selected,
                option.values.indices.toList(),
                onSelect,
                label = { option.name(option.values[it]) },
                orientation = Orientation.Horizontal,
                compact = true,
            )

            // option.icon is copied to a local so the null check here smart-casts it for the icon
            // lambda.
            icon != null -> RadioGroup(
                if (mixed) -1 else selected,
                option.values.indices.toList(),
                onSelect,
                label = { "" },
                orientation = Orientation.Horizontal,
                compact = true,
                icon = { icon(option.values[it]) },
            )

            else -> Dropdown(option.values.map(option.name), selected, onSelect, width, mixed = mixed)
        }
    }
}
