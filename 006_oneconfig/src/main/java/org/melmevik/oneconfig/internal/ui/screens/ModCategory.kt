/*
 * Sorts configs into three tabs by their hidden and favourite flags. A hidden mod belongs only to
 * Hidden. A visible mod belongs to All, and to Favorites as well when it is a favourite.
 */
package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.internal.ui.api.ConfigData
import org.melmevik.oneconfig.internal.ui.api.ModFavorites
import org.melmevik.oneconfig.internal.ui.api.ModHidden
import org.melmevik.oneconfig.internal.ui.components.translated

/** A tab of the mods page: every mod, the favourites, or the hidden mods. Hidden mods only show under [Hidden]. */
enum class ModCategory(
    private val key: String,
    private val fallback: String,
    val favoritesOnly: Boolean = false,
    val hiddenOnly: Boolean = false,
) {
    All("oneconfig.mods.category.all", "All"),
    Favorites("oneconfig.mods.category.favorites", "Favorites", favoritesOnly = true),
    Hidden("oneconfig.mods.category.hidden", "Hidden", hiddenOnly = true);

    /**
     * Translated again on each read, so the label follows a language change.
     */
    val label: String get() = translated(key, fallback)

    fun holds(config: ConfigData): Boolean {
        val hidden = ModHidden.isHidden(config.id)
        // hiddenOnly is checked first, so a hidden favourite appears under Hidden but never under
        // Favorites.
        return when {
            hiddenOnly -> hidden
            favoritesOnly -> !hidden && ModFavorites.isFavorite(config.id)
            else -> !hidden
        }
    }
}
