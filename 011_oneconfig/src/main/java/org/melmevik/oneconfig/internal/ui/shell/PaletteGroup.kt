package org.melmevik.oneconfig.internal.ui.shell

import org.melmevik.oneconfig.internal.ui.components.translated

/**
 * Which part of the shell a palette result belongs to:
 * - [Pages]: a top-level page.
 * - [Mods]: an installed mod.
 * - [ModSettings]: a setting belonging to one of those mods.
 * - [OneConfig]: a setting of OneConfig itself.
 */
internal enum class PaletteGroup(val key: String, val title: String) {
    /**
     * key builds the translation id oneconfig.palette.group.<key>, so renaming a key orphans
     * existing translations; title only changes the fallback.
     */
    Pages("pages", "Pages"),
    Mods("mods", "Mods"),
    ModSettings("mod_settings", "Mod settings"),
    OneConfig("oneconfig", "OneConfig settings"),

    /** Keyboard shortcuts. */
    Keybinds("keybinds", "Keybinds");

    /** [title] resolved through the active translation, with [title] as the fallback. */
    val label: String get() = translated("oneconfig.palette.group.$key", title)
}
