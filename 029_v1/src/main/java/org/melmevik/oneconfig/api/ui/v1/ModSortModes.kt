package org.melmevik.oneconfig.api.ui.v1

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger

/**
 * Registry of the extra sort modes offered on the mods page after the built-in ones, kept as
 * snapshot state so the sort control recomposes when the set changes. A mode is identified by its
 * id: registering a second mode with a registered id is ignored.
 */
@ExperimentalOneConfigUiApi
object ModSortModes {
    private val LOGGER: Logger = LogManager.getLogger("OneConfig/ModSortModes")
    private val lock = Any()

    private var entries: List<ModSortMode> by mutableStateOf(emptyList())

    /** The registered modes, in registration order. */
    @JvmStatic
    fun all(): List<ModSortMode> = entries

    @JvmStatic
    fun register(mode: ModSortMode) {
        synchronized(lock) {
            if (entries.any { it.id == mode.id }) {
                LOGGER.debug("Ignoring ModSortMode {}: a mode with that id is already registered", mode.id)
                return
            }
            Snapshot.withMutableSnapshot { entries = entries + mode }
        }
    }

    /** Unregisters [mode]. Returns `true` if it was registered. */
    @JvmStatic
    fun unregister(mode: ModSortMode): Boolean {
        synchronized(lock) {
            if (mode !in entries) return false
            Snapshot.withMutableSnapshot { entries = entries - mode }
            return true
        }
    }
}
