package org.melmevik.oneconfig.api.ui.v1.keybind

/**
 * A keybind option of a mod's config: the [keybind] itself, the option's [title] and [path] in its
 * config, and the [modId] and [modTitle] of the mod that owns it.
 */
data class ConfigKeybind(
    val keybind: OneConfigKeybind,
    val title: String,
    val path: String,
    val modId: String,
    val modTitle: String,
)
