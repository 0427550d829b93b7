package org.melmevik.oneconfig.internal.ui.api

/** The mods the player starred; their cards come first on the mods page. */
internal object ModFavorites : ModIdSet("mod-favorites", "favorite mods") {
    fun isFavorite(id: String): Boolean = contains(id)
}
