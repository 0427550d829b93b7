/*
 * Tracks which mods are enabled: a map of registered toggles, a set of managed ids and a persisted
 * set of disabled ids, all looked up by normalised id. Each set is swapped for a new copy under
 * `lock` and read through a volatile field without locking. Changes go through `setKey` or
 * `replaceDisabled`, which update `disabled`, sync any cached `ManagedToggle`, save through the
 * optional `Store`, bump the snapshot-backed `revision` and then call the listeners. `setStore`
 * merges the persisted disabled ids into memory but does not save them back or notify listeners.
 */
package org.melmevik.oneconfig.api.ui.v1

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.DeprecationLevel
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.jetbrains.annotations.ApiStatus
import org.melmevik.oneconfig.api.ui.v1.internal.modIdKeys
import org.melmevik.oneconfig.api.ui.v1.internal.normaliseModId

object ModToggles {
    private val LOGGER: Logger = LogManager.getLogger("OneConfig/ModToggles")

    interface Store {
        fun load(): Set<String>

        fun save(disabled: Set<String>)
    }

    private val lock = Any()
    private val revisionLock = Any()

    /**
     * Replaced as a whole under `lock` and never mutated in place, so lock-free readers see either
     * the old map or the new one.
     */
    @Volatile
    private var toggles: Map<String, org.melmevik.oneconfig.api.toggle.v1.ModToggle> = emptyMap()
    @Volatile
    private var managed: Set<String> = emptySet()
    @Volatile
    private var disabled: Set<String> = emptySet()
    @Volatile
    private var store: Store? = null

    // A single handle per managed key, so repeated lookups return the same object
    private val handles = HashMap<String, ManagedToggle>()

    private val listeners = CopyOnWriteArrayList<Listener>()

    // Bumped on every change so snapshot readers observe the update
    @JvmStatic
    var revision: Int by mutableIntStateOf(0)
        private set

    @JvmStatic
    fun register(modId: String, toggle: org.melmevik.oneconfig.api.toggle.v1.ModToggle) {
        val key = normaliseModId(modId)
        if (key.isEmpty()) {
            LOGGER.warn("Ignoring mod toggle with a blank mod id")
            return
        }

        synchronized(lock) {
            // A second registration under the same key replaces the earlier toggle.
            toggles = toggles + (key to toggle)
        }
        bumpRevision()
    }

    @Deprecated("Binary compatibility for mods compiled against 1.4.0", level = DeprecationLevel.HIDDEN)
    @JvmStatic
    fun register(modId: String, toggle: ModToggle) {
        register(modId, toggle as org.melmevik.oneconfig.api.toggle.v1.ModToggle)
    }

    @JvmStatic
    @ExperimentalOneConfigUiApi
    @JvmOverloads
    fun registerReadOnly(modId: String, isEnabled: () -> Boolean, lockedReason: () -> String? = { null }) {
        register(modId, LambdaReadOnlyModToggle(isEnabled, lockedReason))
    }

    @JvmStatic
    fun manage(vararg modIds: String) {
        // Ids that normalise to blank are dropped, and if none remain the revision is not bumped.
        val keys = modIds.map(::normaliseModId).filter(String::isNotEmpty)
        if (keys.isEmpty()) return

        synchronized(lock) {
            managed = managed + keys
        }

        bumpRevision()
    }

    @JvmStatic
    fun toggleFor(modId: String): org.melmevik.oneconfig.api.toggle.v1.ModToggle? {
        val keys = modIdKeys(modId).toList()

        // A registered toggle takes precedence over a managed handle, and the first candidate key
        // that has one wins.
        keys.firstNotNullOfOrNull(toggles::get)?.let { return it }

        // Returns null when no candidate key is either registered or managed.
        val key = keys.firstOrNull(managed::contains) ?: return null

        return handleForKey(key)
    }

    @JvmStatic
    fun handle(modId: String): org.melmevik.oneconfig.api.toggle.v1.ModToggle {
        // Unlike `toggleFor`, this does not check `managed`, so it creates a handle for any key.
        return handleForKey(normaliseModId(modId))
    }

    private fun handleForKey(key: String): org.melmevik.oneconfig.api.toggle.v1.ModToggle = synchronized(lock) {
        // The starting state comes from `disabled` at creation time, and afterwards `setKey`,
        // `replaceDisabled` and `setStore` keep the handle in sync.
        handles.getOrPut(key) { ManagedToggle(key, !disabled.contains(key)) }
    }

    @JvmStatic
    fun isEnabled(modId: String): Boolean {
        val snapshot = disabled
        // Fast path: with nothing disabled, every mod counts as enabled.
        if (snapshot.isEmpty()) return true

        // The first managed candidate key is preferred, and if none is managed, only the
        // normalised id is checked.
        val key = modIdKeys(modId).firstOrNull(managed::contains) ?: normaliseModId(modId)
        return key !in snapshot
    }

    @JvmStatic
    fun setEnabled(modId: String, enabled: Boolean) {
        val key = modIdKeys(modId).firstOrNull(managed::contains) ?: normaliseModId(modId)

        setKey(key, enabled)
    }

    private fun setKey(key: String, enabled: Boolean) {
        if (key.isEmpty()) return

        synchronized(lock) {
            val next = if (enabled) disabled - key else disabled + key
            // A no-op change, such as disabling an id that is already disabled, returns here
            // without saving, bumping or notifying.
            if (next == disabled) return

            disabled = next
            handles[key]?.enabled = enabled

            try {
                // Saving happens under `lock`, so saves occur in the same order as the changes,
                // and a failed save is only logged while the in-memory change stands.
                store?.save(next)
            } catch (t: Throwable) {
                LOGGER.error("Failed to persist the disabled mods", t)
            }
        }

        // Runs after the lock is released, so slow listeners do not hold up other toggle calls.
        bumpRevision()
        notifyListeners(key, enabled)
    }

    /** Replaces the disabled set and notifies listeners of every mod whose state changed. */
    @JvmStatic
    @ApiStatus.Internal
    fun replaceDisabled(transform: (Set<String>) -> Set<String>) {
        val changed = synchronized(lock) {
            val previous = disabled
            // Results are normalised and blank entries are removed before being compared with the
            // previous set.
            val next = transform(previous).mapTo(HashSet(), ::normaliseModId).apply { remove("") }
            if (next == previous) return

            disabled = next
            // For example, going from {a, c} to {c, b} yields a→true and b→false, while c is left
            // out.
            val enabledNow = (previous - next).associateWith { true }
            val disabledNow = (next - previous).associateWith { false }
            val changed = enabledNow + disabledNow
            changed.forEach { (key, enabled) -> handles[key]?.enabled = enabled }

            changed
        }

        bumpRevision()
        changed.forEach { (key, enabled) -> notifyListeners(key, enabled) }
    }

    private fun notifyListeners(modId: String, enabled: Boolean) {
        // Iterates a snapshot of the list, and a throwing listener is logged so the remaining
        // listeners still run.
        for (listener in listeners) {
            try {
                listener.onToggle(modId, enabled)
            } catch (t: Throwable) {
                LOGGER.error("Mod toggle listener {} failed", listener, t)
            }
        }
    }

    @JvmStatic
    fun addListener(listener: Listener) {
        // Adding the same listener twice keeps a single entry, so it is called once per change.
        listeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    @JvmStatic
    fun setStore(store: Store) {
        val loaded = try {
            // Loading happens outside the lock, and a failed load is treated as an empty set.
            store.load().mapTo(HashSet(), ::normaliseModId)
        } catch (t: Throwable) {
            LOGGER.error("Failed to load the disabled mods", t)
            emptySet()
        }

        synchronized(lock) {
            this.store = store
            // The loaded ids are added to the ids already disabled in memory rather than replacing
            // them.
            disabled = disabled + loaded

            for (key in loaded) {
                handles[key]?.enabled = false
            }
        }

        bumpRevision()
    }

    private fun bumpRevision() {
        synchronized(revisionLock) {
            // The write is made in the global snapshot so Compose readers of `revision` see it,
            // and `revisionLock` serialises concurrent increments.
            Snapshot.global { revision++ }
        }
    }

    /**
     * A cached per-key view whose setter goes through `setKey`, so persistence, the revision bump
     * and listeners all apply.
     */
    private class ManagedToggle(private val key: String, enabled: Boolean) : org.melmevik.oneconfig.api.toggle.v1.ModToggle {
        @JvmField
        @Volatile
        var enabled: Boolean = enabled

        override fun isEnabled() = enabled

        override fun setEnabled(enabled: Boolean) {
            setKey(key, enabled)
        }
    }

    interface Listener {
        fun onToggle(modId: String, enabled: Boolean)
    }
}
