package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.compose.render.PolyColor
import org.melmevik.design.ui.components.ColorSwatchButton
import org.melmevik.design.ui.components.NumberField
import org.melmevik.design.ui.components.Switch
import org.melmevik.design.ui.components.Text
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudGroup
import org.melmevik.oneconfig.api.hud.v1.HudGroups
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.hud.screens.sections.Style

/** The HUD scale's range and step, as the layout section offers them. */
internal val HUD_SCALE_RANGE = 0.25f..4f
private const val HUD_SCALE_STEP = 0.25f

/** The text size's range, in percent (25 to 500 stores 0.25 to 5), as the style section offers it. */
internal val TEXT_SCALE_RANGE = 25f..500f

/**
 * The studio's settings panel for [huds] (the members of [group], when a group is selected): position and scale;
 * for one HUD the Style section, for several text size, colour and shadow, background, border and padding. Every change is applied to each HUD at once and
 * saved with the HUD when the editor closes.
 */
@Composable
internal fun HudSettingsPanel(huds: List<Hud>, group: HudGroup?) {
    val hud = huds.first()
    Text(group?.let { it.name ?: it.id } ?: huds.joinToString { hudLabel(it) })

    Section(translated("oneconfig.hud.panel.layout", "Position and scale"))
    if (huds.size == 1) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            NumberField(hud.x, { v -> moveHudsBy(huds, v - hud.x, 0f) }, label = "X", width = 90.dp)
            NumberField(hud.y, { v -> moveHudsBy(huds, 0f, v - hud.y) }, label = "Y", width = 90.dp)
        }
    }
    val scalable = HudGroups.scalable(huds)
    if (scalable.isNotEmpty()) {
        Control(translated("oneconfig.hud.panel.scale", "Scale")) {
            NumberField(
                HudGroups.scaleOf(scalable), { v -> Snapshot.withMutableSnapshot { HudGroups.setScale(scalable, v) } },
                range = HudGroups.scaleRange(scalable), step = HUD_SCALE_STEP, decimals = 2, unit = "x", width = 110.dp,
            )
        }
    }
    SwitchRow(translated("oneconfig.hud.panel.locked", "Lock position"), huds.all { it.locked }) { on ->
        HudGroups.setLocked(huds, on)
    }

    // One HUD: the editor's Style section (text and background cards); several: each change applies to all of them.
    if (huds.size == 1) {
        Style(hud, "")
        return
    }

    Section(translated("oneconfig.hud.panel.text", "Text"))
    Control(translated("oneconfig.hud.panel.size", "Size")) {
        NumberField(
            hud.textScale * 100f, { p -> edit(huds) { it.textScale = p / 100f } },
            range = TEXT_SCALE_RANGE, step = 5f, decimals = 2, unit = "%", width = 110.dp,
        )
    }
    Control(translated("oneconfig.hud.panel.text_color", "Colour")) {
        ColorSwatchButton(hud.textPolyColor, { c -> edit(huds) { it.textPolyColor = c } })
    }
    SwitchRow(translated("oneconfig.hud.panel.bold", "Bold"), hud.textBold) { on -> edit(huds) { it.textBold = on } }
    SwitchRow(translated("oneconfig.hud.panel.shadow", "Shadow"), hud.showShadow) { on -> edit(huds) { it.showShadow = on } }

    if (huds.any { it.hasBackground() }) {
        Section(translated("oneconfig.hud.panel.background", "Background"))
        SwitchRow(translated("oneconfig.hud.panel.show_background", "Show background"), hud.showBackground) { on ->
            edit(huds) { it.showBackground = on }
        }
        Control(translated("oneconfig.hud.panel.bg_color", "Colour")) {
            ColorSwatchButton(hud.bgPolyColor, { c -> edit(huds) { it.bgPolyColor = c } })
        }
        Control(translated("oneconfig.hud.panel.radius", "Corner radius")) {
            NumberField(hud.bgRadius, { v -> edit(huds) { it.bgRadius = v } }, range = 0f..20f, width = 110.dp)
        }
        Control(translated("oneconfig.hud.panel.padding", "Padding")) {
            NumberField(hud.padLeft, { v ->
                edit(huds) { it.padLeft = v; it.padRight = v; it.padTop = v; it.padBottom = v }
            }, range = 0f..20f, width = 110.dp)
        }
        SwitchRow(translated("oneconfig.hud.panel.border", "Border"), hud.borderEnabled) { on -> edit(huds) { it.borderEnabled = on } }
        if (hud.borderEnabled) {
            Control(translated("oneconfig.hud.panel.border_color", "Border colour")) {
                ColorSwatchButton(hud.borderPolyColor, { c: PolyColor -> edit(huds) { it.borderPolyColor = c } })
            }
        }
    }
}

/** Applies [change] to each of [huds] in one snapshot, and has them measured again. */
private fun edit(huds: List<Hud>, change: (Hud) -> Unit) {
    Snapshot.withMutableSnapshot { huds.forEach(change) }
    huds.firstOrNull()?.updateAndRecalculate()
}

@Composable
private fun Section(title: String) {
    Text(title, Modifier.fillMaxWidth())
}

@Composable
private fun Control(label: String, content: @Composable () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        content()
    }
}

@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Control(label) { Switch(checked, onChange) }
}
