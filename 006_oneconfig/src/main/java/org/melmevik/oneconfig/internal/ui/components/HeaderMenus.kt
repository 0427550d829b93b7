package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.melmevik.oneconfig.api.ui.v1.components.MenuEntry

/**
 * Header menu entries registered by [HeaderMenu], each tagged with the id of the
 * [androidx.navigation.NavBackStackEntry] it belongs to. Kept in registration order; queries
 * prefer the most recently registered slot for an id.
 *
 * Backed by [mutableStateOf], so readers in composition are recomposed when the list changes.
 */
internal object HeaderMenus {

    /**
     * Compared by identity only, since it is also the token returned by register.
     */
    private class Slot(val entryId: String?, val entries: () -> List<MenuEntry>)

    private var slots by mutableStateOf<List<Slot>>(emptyList())

    /**
     * Latest registration for the id wins; a null id matches registrations made outside a back
     * stack entry.
     */
    fun entriesFor(entryId: String?): (() -> List<MenuEntry>)? =
        slots.lastOrNull { it.entryId == entryId }?.entries

    /**
     * Returns a token that must be passed back to [unregister] — the slot object itself, not
     * a lookup keyed by entry id, so two registrations sharing an entry id can't unregister
     * one another.
     */
    fun register(entryId: String?, entries: () -> List<MenuEntry>): Any {
        val slot = Slot(entryId, entries)
        // A new list must be assigned for the state change to be seen; mutating the list in place
        // wouldn't notify readers.
        slots = slots + slot
        return slot
    }

    fun unregister(token: Any) {
        // Unregistering an unknown or already removed token leaves the list as it was.
        slots = slots.filterNot { it === token }
    }
}
