/*
 * Shows the settings panel for a selected HUD after first repairing its static size and rescanning
 * UI fonts in background effects, and draws a bordered strip of icon toggles for modifier options.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.IconButton
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.internal.ui.hud.HudSettingsContent
import org.melmevik.oneconfig.internal.ui.hud.repairHudStaticSize
import org.melmevik.oneconfig.internal.ui.themes.UiFonts

@Composable
fun Style(hud: Hud?, query: String) {
    // With no HUD selected nothing is composed, so neither effect starts.
    if (hud == null) return
    // Keyed on the HUD, so picking a different HUD cancels the running repair and starts a new
    // one.
    LaunchedEffect(hud) { repairHudStaticSize(hud) }
    // The Unit key makes the font rescan run once each time Style enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { UiFonts.rescan() }
    HudSettingsContent(hud) {
    }
}

@Composable
fun ModifierButtons(toggles: List<ModifierToggle>) {
    // The background and border share theme.buttonShape, so the outline follows the filled area's
    // corners.
    val theme = LocalTheme.current
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(theme.componentBackground, theme.buttonShape)
            .border(1.dp, theme.borderColor, theme.buttonShape),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 3.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each toggle becomes one 28dp button spaced evenly; an empty list leaves just the
            // bordered strip.
            toggles.forEach { toggle ->
                IconButton(
                    toggle.icon,
                    toggle.label,
                    toggle.onToggle,
                    Modifier.size(28.dp),
                    size = ControlSize.Large,
                    selected = toggle.selected,
                )
            }
        }
    }
}
