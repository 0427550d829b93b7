/*
 * Names the groups of island hits, each with a key and a title.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import org.melmevik.oneconfig.internal.ui.components.translated

enum class IslandHitKind(val key: String, val title: String) {
    Huds("huds", "HUDs"),
    Mods("mods", "Mods"),
    Settings("settings", "Settings"),
    Keybinds("keybinds", "Keybinds");

    /**
     * Mods looks up "oneconfig.hud.island.group.mods" and passes "Mods" to translated.
     */
    val label: String get() = "oneconfig.hud.island.group.$key".translated(title)
}
