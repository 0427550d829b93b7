/*
 * Keeps a Compose-observed list of menu-entry providers keyed by a nullable entry id. Callers
 * register a provider, keep the returned token, and later pass it to unregister.
 */
package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.melmevik.design.ui.components.MenuEntry

internal object HeaderMenus {
    private var slots by mutableStateOf(emptyList<Slot>())

    // The most recently registered slot for the entry wins.
    fun entriesFor(entryId: String?): (() -> List<MenuEntry>)? =
        slots.lastOrNull { it.entryId == entryId }?.entries

    fun register(entryId: String?, entries: () -> List<MenuEntry>): Any {
        val slot = Slot(entryId, entries)
        slots = slots + slot
        return slot
    }

    fun unregister(token: Any) {
        // Identity comparison drops only the slot that register returned, even if another slot has
        // equal contents.
        slots = slots.filterNot { it === token }
    }

    private class Slot(val entryId: String?, val entries: () -> List<MenuEntry>)
}
