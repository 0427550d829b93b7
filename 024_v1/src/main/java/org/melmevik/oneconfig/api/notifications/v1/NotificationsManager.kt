package org.melmevik.oneconfig.api.notifications.v1

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.snapshots.Snapshot
import org.apache.logging.log4j.LogManager
import org.jetbrains.annotations.ApiStatus

/**
 * Lifecycle manager holding the active notifications and the notification history.
 *
 * The backing lists ([_active] and [_history]) are guarded by the [lock] monitor.
 *
 * Compose invalidation: every mutation is followed by a revision bump ([mutate]). Reads record that revision state
 * ([read]), so a mutation invalidates Compose readers and triggers recomposition. Public list getters return copies.
 */
object NotificationsManager {

    private val LOGGER = LogManager.getLogger("OneConfig/Notifications")
    private const val MAX_HISTORY = 50

    private val _active: java.util.ArrayList<Notification> = java.util.ArrayList()
    private val _history: java.util.ArrayList<Notification> = java.util.ArrayList()
    private val lock = Any()

    // Compose invalidation signal: incremented after every state mutation. Reads (`active` / `history` / `count`)
    // record this state, so Compose readers recompose when the lists or read-state change.
    private val revisionLock = Any()
    private val revisionState = Snapshot.withoutReadObservation { mutableIntStateOf(0) }
    internal var revision: Int
        get() = revisionState.intValue
        private set(value) {
            revisionState.intValue = value
        }

    /**
     * Touches the backing lists so the manager is initialized. The check always passes.
     */
    @JvmStatic
    fun ensureInitialized() {
        // Reading the lists forces the object's initializer to run. The condition itself can never
        // fail.
        check(_active.size >= 0 && _history.size >= 0) { "unreachable" }
    }

    /**
     * Runs [block] under the list lock, then bumps the Compose revision so any Compose state reads
     * recompose. All list mutations go through this.
     */
    internal fun mutate(block: () -> Unit) {
        // The list lock is released before the revision bump. A Compose reader woken by the bump
        // therefore never waits on a lock held by the writer.
        locked(block)
        // ++revision is a read-modify-write. This lock keeps concurrent mutations from losing an
        // increment.
        synchronized(revisionLock) {
            // This runs outside any snapshot the caller is in. The increment then lands in the
            // global state, so it is not deferred or lost with the caller's snapshot.
            Snapshot.global { ++revision }
        }
    }

    /**
     * Records a read of the revision, then runs [block] under the list lock.
     */
    private fun <T> read(block: () -> T): T {
        // This bare read is made outside withoutReadObservation, so Compose records it. The
        // revision is the only state readers subscribe to.
        revision
        return locked(block)
    }

    private fun <T> locked(block: () -> T): T =
        Snapshot.withoutReadObservation {
            // Reads inside the block are not observed, so list access alone never triggers
            // recomposition.
            synchronized(lock) { block() }
        }

    /**
     * Runs the dismiss callback of each just-removed notification. Called with the list lock released because the
     * callback may touch the manager. A throwing callback is logged and does not stop the remaining ones.
     */
    private fun fireDismissed(removed: List<Notification>) {
        for (notification in removed) {
            val dismiss = notification.fireDismissed() ?: continue
            try {
                dismiss.run()
            } catch (t: Throwable) {
                LOGGER.error("Notification #${notification.id} onDismiss threw", t)
            }
        }
    }

    /** Snapshot of the currently visible toasts, oldest first. */
    val active: List<Notification> get() = read { _active.toList() }

    /** Snapshot of the persistent history (newest first). Each notification tracks its own [Notification.read] state. */
    val history: List<Notification> get() = read { _history.toList() }

    /**
     * The number of unread notifications in the history.
     */
    val unreadCount: Int
        get() = read { _history.count { !it.read } }

    /**
     * Adds a pre-built notification (active + history).
     */
    fun push(notification: Notification) {
        mutate {
            _active.add(notification)
            _history.add(0, notification) // newest first
            // At most 50 entries are kept, and the oldest are trimmed from the tail. A trimmed
            // notification still stays in the active list.
            while (_history.size > MAX_HISTORY) _history.removeAt(_history.lastIndex)
        }
    }

    /** Marks all history entries read. */
    fun markAllRead() {
        mutate {
            for (n in _history) n.read = true
        }
    }

    /**
     * Drops one entry from history without touching the active toasts.
     */
    fun removeFromHistory(notification: Notification) {
        mutate { _history.remove(notification) }
    }

    /**
     * Requests dismissal of this notification and drops it from history.
     */
    fun remove(notification: Notification) {
        mutate {
            // This only flags the notification. It stays in the active list, and no dismiss
            // callback runs here.
            notification.dismissRequested = true
            _history.remove(notification)
        }
    }

    /** Clears the history (keeps active toasts). */
    fun clearHistory() {
        mutate { _history.clear() }
    }

    /**
     * Dismisses this notification instance.
     */
    fun dismiss(notification: Notification) {
        var removed = false
        mutate { removed = _active.remove(notification) }
        // The callback fires only if this call actually removed the notification. Repeated
        // dismissals therefore do not fire it again.
        if (removed) fireDismissed(listOf(notification))
    }

    /**
     * Dismisses the active notifications with the given ID.
     */
    fun dismiss(id: Long) {
        val removed = ArrayList<Notification>()
        mutate {
            // Every active notification with this id is removed. Their callbacks run after the
            // lock is released.
            removed.addAll(_active.filter { it.id == id })
            _active.removeAll(removed)
        }
        fireDismissed(removed)
    }

    /** Dismisses all active notifications and fires each one's dismiss callback. */
    fun clearAll() {
        val removed = ArrayList<Notification>()
        mutate {
            removed.addAll(_active)
            _active.clear()
        }
        fireDismissed(removed)
    }

    /** The number of currently active notifications. */
    val count: Int get() = read { _active.size }

    /** Returns true if the notification is still in the active list. */
    @ApiStatus.Internal
    fun contains(notification: Notification): Boolean = read { _active.contains(notification) }
}
