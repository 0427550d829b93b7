package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.internal.ui.keybind.KeybindGroup

/** A filtered set of keybind [groups] alongside the [query] that produced them. */
internal class KeybindSearchResults(val groups: List<KeybindGroup>?, val query: String?)
