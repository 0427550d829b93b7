/*
 * Keeps one process-wide list of mods-page decorators in Compose snapshot state, so a composition
 * that reads all() recomposes whenever the set changes. register and unregister both hold a
 * private lock while they check membership and then swap in a whole new list inside a mutable
 * snapshot. The list is never changed in place, and duplicates by equals are never added.
 */
package org.melmevik.oneconfig.api.ui.v1

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger

/**
 * Registry of the decorators shown on the mods page, kept as snapshot state.
 */
@ExperimentalOneConfigUiApi
object ModsPageDecorators {
    private val LOGGER: Logger = LogManager.getLogger("OneConfig/ModsPageDecorators")
    private val lock = Any()

    /**
     * Each change assigns a new list, and the default structural equality sees it as different, so
     * the state write notifies readers.
     */
    private var entries: List<ModsPageDecorator> by mutableStateOf(emptyList())

    /**
     * The decorators. A composition snapshot-state read: composing it re-runs when the set changes.
     */
    @JvmStatic
    fun all(): List<ModsPageDecorator> = entries

    /**
     * Registers [entry]; registering one that is already registered (`equals`) is ignored.
     */
    @JvmStatic
    fun register(entry: ModsPageDecorator) {
        // The lock makes the membership check and the write one step, so two threads registering
        // the same entry cannot both pass the check.
        synchronized(lock) {
            if (entry in entries) {
                LOGGER.debug("Ignoring ModsPageDecorator {} that is already registered", entry.javaClass.name)
                return
            }
            // The snapshot applies the new list to global state as a unit when the block ends.
            Snapshot.withMutableSnapshot { entries = entries + entry }
        }
    }

    /**
     * Unregisters [entry]. Returns `true` if it was registered.
     */
    @JvmStatic
    fun unregister(entry: ModsPageDecorator): Boolean {
        synchronized(lock) {
            if (entry !in entries) return false
            // Minus removes only the first equal element, which is enough because register never
            // lets duplicates in.
            Snapshot.withMutableSnapshot { entries = entries - entry }
            return true
        }
    }
}
