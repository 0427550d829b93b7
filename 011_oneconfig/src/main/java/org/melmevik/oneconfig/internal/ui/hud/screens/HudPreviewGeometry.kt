/*
 * Holds sizing for one HUD preview: its size and scale, a card size, and preset parts, which
 * default to empty.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.ui.unit.DpSize
import org.melmevik.oneconfig.internal.ui.hud.components.HudPresetPart

internal data class HudPreviewGeometry(
    val size: DpSize,
    val scale: Float,
    val cardSize: DpSize,
    val parts: List<HudPresetPart> = emptyList(),
)
