/*
 * Delegates keybind group filtering by query text unchanged to searchKeybindGroups.
 */
package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.internal.ui.keybind.KeybindGroup

internal fun keybindSearchResults(
    groups: List<KeybindGroup>,
    query: String
): List<KeybindGroup> = searchKeybindGroups(groups, query)
