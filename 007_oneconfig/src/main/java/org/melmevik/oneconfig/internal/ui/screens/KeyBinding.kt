package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.melmevik.oneconfig.internal.ui.components.asRenderText
import org.melmevik.oneconfig.internal.ui.components.settings.KeybindConflicts
import org.melmevik.oneconfig.internal.ui.keybind.KeybindEntry
import org.melmevik.oneconfig.internal.ui.keybind.KeybindGroup

/** One keybind [bind] of [entry] within [group]. */
internal class KeyBinding(val group: KeybindGroup, val entry: KeybindEntry, val bind: OneConfigKeybind) {
    /**
     * Getters, not stored values: both are recomputed on each read, so they follow later changes
     * to entry or group.
     */
    val title: String get() = KeybindConflicts.displayName(entry.prop)
    val modTitle: String get() = group.modTitle.asRenderText()

    /** Whether the entry's property is marked as taking a single key. */
    val singleKey: Boolean get() = entry.prop.getMetadata<Any>("singleKey") == true
}
