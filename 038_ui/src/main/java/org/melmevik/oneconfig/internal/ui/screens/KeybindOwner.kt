package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.internal.ui.keybind.KeybindEntry
import org.melmevik.oneconfig.internal.ui.keybind.KeybindGroup

/** Identifies the [group][group] and [entry][entry] that owns a binding. */
internal class KeybindOwner(val group: KeybindGroup, val entry: KeybindEntry)
