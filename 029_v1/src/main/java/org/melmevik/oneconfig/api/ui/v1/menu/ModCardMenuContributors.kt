package org.melmevik.oneconfig.api.ui.v1.menu

import java.util.concurrent.CopyOnWriteArrayList

import org.melmevik.design.ui.components.MenuEntry
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Global [MenuEntry] contributors for a mod card's right-click menu.
 *
 * A contributor is a plain function from the mod id to a list of [MenuEntry]; return an empty list to opt out for a
 * given mod. Registration order is preserved, contributor groups are joined by a separator, entries keep their list
 * order, and a contributor that throws is logged and skipped as if it had returned nothing.
 */
@ExperimentalOneConfigUiApi
object ModCardMenuContributors {
    /**
     * Reads iterate a snapshot, so registering or unregistering while entries are collected is
     * allowed.
     */
    private val contributors = CopyOnWriteArrayList<(String) -> List<MenuEntry>>()

    @JvmStatic
    fun register(contributor: (String) -> List<MenuEntry>) {
        // Registering the same function object twice keeps one copy; unregister needs that same
        // object.
        contributors.addIfAbsent(contributor)
    }

    @JvmStatic
    fun unregister(contributor: (String) -> List<MenuEntry>): Boolean = contributors.remove(contributor)

    /** The flattened entries all contributors add for [modId], in registration order. */
    @JvmStatic
    fun entriesFor(modId: String): List<MenuEntry> = collectEntries(contributors, modId)
}
