/*
 * Keeps an ordered list of icon providers and chains them to choose a mod card's icon. Register
 * and unregister run under one lock and swap the list inside a mutable snapshot, so code observing
 * this Compose state sees each new list. Resolve reads the list without taking the lock. A
 * provider that throws is skipped for that call, and only its first failure is logged until it is
 * unregistered.
 */
package org.melmevik.oneconfig.api.ui.v1

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import org.apache.logging.log4j.LogManager
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic

@ExperimentalOneConfigUiApi
object ModCardIcons {
    private val logger = LogManager.getLogger("OneConfig/ModCardIcons")
    private val lock = Any()
    /**
     * Providers that have thrown at least once; add returning false suppresses repeat logging.
     */
    private val failed: MutableSet<ModCardIconProvider> = ConcurrentHashMap.newKeySet()

    private var entries: List<ModCardIconProvider> by mutableStateOf(emptyList())

    @JvmStatic
    fun register(entry: ModCardIconProvider) {
        synchronized(lock) {
            // A provider equal to one already present is ignored, so each provider runs at most
            // once per resolve.
            if (entry !in entries) {
                Snapshot.withMutableSnapshot {
                    entries = entries + entry
                }
            } else {
                logger.debug("Ignoring ModCardIconProvider {} that is already registered", entry.javaClass.name)
            }
        }
    }

    @JvmStatic
    fun unregister(entry: ModCardIconProvider): Boolean = synchronized(lock) {
        if (entry in entries) {
            Snapshot.withMutableSnapshot {
                entries = entries - entry
            }
            // Clearing the failure mark means a provider that is registered again logs its next
            // failure.
            failed.remove(entry)
            true
        } else {
            false
        }
    }

    @JvmStatic
    fun resolve(modId: String, defaultIcon: String?): String? {
        // Each provider receives the icon chosen so far and may replace it.
        return entries.fold(defaultIcon) { icon, provider ->
            try {
                provider.iconFor(modId, icon)
            } catch (t: Throwable) {
                if (failed.add(provider)) {
                    logger.error("Mod card icon provider {} failed for {}, further failures are not logged", provider.javaClass.name, modId, t)
                }
                // The icon from earlier providers passes through unchanged: with default "a", a
                // first provider returning "b" and a second that throws, the result is "b".
                icon
            }
        }
    }
}
