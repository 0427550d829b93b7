package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.internal.ui.components.translated

/** Tabs of the profiles screen, each with a title and an optional icon. */
internal enum class ProfileCategory(val title: String, val icon: String?) {
    All("All", null), Favorited("Favorites", "star");

    /**
     * Key follows the constant name: Favorited reads oneconfig.profiles.tab.favorited, not its
     * title.
     */
    val label: String get() = translated("oneconfig.profiles.tab.${name.lowercase()}", title)
}
