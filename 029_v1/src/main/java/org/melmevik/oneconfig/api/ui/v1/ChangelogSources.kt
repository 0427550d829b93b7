/*
 * Keeps changelog sources in Compose state and treats the newest one as active. register and
 * unregister take a shared lock, check membership, then replace the list inside a mutable
 * snapshot, so concurrent writers cannot lose each other's changes. active reads the list without
 * taking the lock.
 */
package org.melmevik.oneconfig.api.ui.v1

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger

/**
 * Registry of [ChangelogSource]s. The most recently registered source is the active one.
 *
 * **Stability: [ExperimentalOneConfigUiApi].**
 */
@ExperimentalOneConfigUiApi
object ChangelogSources {
    private val LOGGER: Logger = LogManager.getLogger("OneConfig/ChangelogSources")
    private val lock = Any()
    /**
     * The list is replaced on every change and never mutated, so a lock-free read always sees one
     * complete list.
     */
    private var entries by mutableStateOf(emptyList<ChangelogSource>())

    @JvmStatic
    fun register(source: ChangelogSource) {
        synchronized(lock) {
            if (source in entries) {
                LOGGER.debug("Ignoring ChangelogSource {} that is already registered", source::class.java.name)
                return
            }
            Snapshot.withMutableSnapshot {
                entries = entries + source
            }
        }
    }
    @JvmStatic
    fun unregister(source: ChangelogSource): Boolean = synchronized(lock) {
        if (source !in entries) {
            return@synchronized false
        }
        // A source removed this way and registered again goes back on the end, which makes it the
        // active source again.
        Snapshot.withMutableSnapshot {
            entries = entries - source
        }
        true
    }
    /** @return the most recently-registered source, or `null` if none is registered. */
    @JvmStatic
    fun active(): ChangelogSource? =
        entries.lastOrNull()
}
