/*
 * Models a library row as either one HUD on its own or a preset paired with its member HUDs.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudPreset

internal sealed interface HudLibraryEntry {
    data class Single(val hud: Hud) : HudLibraryEntry
    data class Preset(
        val preset: HudPreset,
        val members: List<Hud>
    ) : HudLibraryEntry
}
