/*
 * Keeps an ordered set of row decorators in Compose snapshot state, so composables that read all()
 * recompose when decorators are added or removed.
 */
package org.melmevik.oneconfig.api.ui.v1

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import org.apache.logging.log4j.LogManager

@ExperimentalOneConfigUiApi
object SettingRowDecorators {
    private val LOGGER = LogManager.getLogger("OneConfig/SettingRowDecorators")
    private val lock = Any()

    /**
     * Each change assigns a new list instead of mutating the old one, so a list returned by all()
     * never changes afterwards.
     */
    private var entries by mutableStateOf<List<SettingRowDecorator>>(emptyList())

    @JvmStatic
    fun register(entry: SettingRowDecorator) {
        // The lock makes the duplicate check and the write one step; a decorator that is equal to
        // one already registered is only logged.
        synchronized(lock) {
            if (entry in entries) {
                LOGGER.debug("Ignoring SettingRowDecorator {} that is already registered", entry::class.java.name)
                return
            }
            Snapshot.withMutableSnapshot {
                entries += entry
            }
        }
    }

    @JvmStatic
    fun unregister(entry: SettingRowDecorator): Boolean =
        synchronized(lock) {
            if (entry !in entries) {
                return@synchronized false
            }
            Snapshot.withMutableSnapshot {
                entries -= entry
            }
            true
        }

    @JvmStatic
    fun all(): List<SettingRowDecorator> =
        entries
}
