package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.Composable
import org.melmevik.design.ui.components.Text
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudGroup

/** The studio's settings panel for [huds] (the members of [group], when a group is selected). */
@Composable
internal fun HudSettingsPanel(huds: List<Hud>, group: HudGroup?) {
    Text(huds.joinToString { it.title })
}
