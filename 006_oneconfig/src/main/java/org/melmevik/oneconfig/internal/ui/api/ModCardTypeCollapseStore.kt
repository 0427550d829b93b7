package org.melmevik.oneconfig.internal.ui.api


/** Which mod card type sections of the mods page the player folded, by type id. */
internal object ModCardTypeCollapseStore : CollapseStore("mod-card-types-collapsed", "mod card types") {
    private val defaults = HashMap<String, Boolean>()

    /** Records the default of a type seen on the page, since only ids reach [defaultCollapsed]. */
    fun isCollapsed(type: org.melmevik.oneconfig.api.ui.v1.ModCardType): Boolean {
        defaults[type.id] = type.collapsedByDefault
        return isCollapsed(type.id)
    }

    override fun defaultCollapsed(id: String): Boolean = defaults[id] ?: false
}
