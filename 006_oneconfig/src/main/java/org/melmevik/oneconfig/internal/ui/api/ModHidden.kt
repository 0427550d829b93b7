package org.melmevik.oneconfig.internal.ui.api

/** The mods the player hid; their cards only show under the hidden category. */
internal object ModHidden : ModIdSet("mod-hidden", "hidden mods") {
    fun isHidden(id: String): Boolean = contains(id)
}
