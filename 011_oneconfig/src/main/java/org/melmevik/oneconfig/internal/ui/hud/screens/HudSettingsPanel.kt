package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.components.NumberField
import org.melmevik.design.ui.components.Switch
import org.melmevik.design.ui.components.Text
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudGroup
import org.melmevik.oneconfig.api.hud.v1.HudGroups
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.hud.screens.sections.SharedLayout
import org.melmevik.oneconfig.internal.ui.hud.screens.sections.SharedSettings
import org.melmevik.oneconfig.internal.ui.hud.screens.sections.SharedStyle
import org.melmevik.oneconfig.internal.ui.hud.screens.sections.Style

/** The HUD scale's range and step, as the layout section offers them. */
internal val HUD_SCALE_RANGE = 0.25f..4f
private const val HUD_SCALE_STEP = 0.25f

/**
 * The studio's settings panel for [huds] (the members of [group], when a group is selected): position and scale;
 * for one HUD the Style section; for several the shared Layout, Style and Settings sections instead. Every change is applied to each HUD
 * at once and saved with the HUD when the editor closes.
 */
@Composable
internal fun HudSettingsPanel(huds: List<Hud>, group: HudGroup?) {
    val hud = huds.first()
    Text(group?.let { it.name ?: it.id } ?: huds.joinToString { hudLabel(it) })
    // Several HUDs: the shared Layout, Style and Settings sections; each change applies to all of them.
    if (huds.size > 1) {
        SharedLayout(huds, "", group)
        SharedStyle(huds, "", group)
        SharedSettings(huds, "")
        return
    }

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

    // One HUD: the editor's Style section (text and background cards).
    Style(hud, "")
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
