package org.melmevik.oneconfig.api.ui.v1.page

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.runtime.snapshots.SnapshotStateList
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Global registry of [OneConfigPage] instances.
 *
 * Pages are listed in (group.order, group.id, order) sequence.
 */
@ExperimentalOneConfigUiApi
object OneConfigPages {

    /**
     * One colon separates a non-empty namespace from a non-empty path, and only the path may
     * contain '/'. For example, "mymod:settings/general" matches but "MyMod:x" does not.
     */
    private val ID = Regex("[a-z0-9_.-]+:[a-z0-9_./-]+")

    private val lock = Any()
    private val pages: SnapshotStateList<OneConfigPage> = mutableStateListOf()

    /**
     * Register [page]. Throws [IllegalArgumentException] if a page with the
     * same id is already registered.
     */
    @JvmStatic
    fun register(page: OneConfigPage) {
        // The duplicate check and the add share one lock, so two concurrent registrations with the
        // same id cannot both pass.
        synchronized(lock) {
            require(pages.none { it.id == page.id }) {
                "A page with id ${page.id} is already registered"
            }
            // The add is applied when the mutable snapshot completes, so readers of the state list
            // see it all at once.
            Snapshot.withMutableSnapshot { pages.add(page) }
        }
    }

    /** Register [page] if no page with the same id exists. Returns `true`
     *  if the registration applied. */
    @JvmStatic
    fun registerIfAbsent(page: OneConfigPage): Boolean = synchronized(lock) {
        if (pages.any { it.id == page.id }) return false
        Snapshot.withMutableSnapshot { pages.add(page) }
        true
    }

    /** Tear down a previously-registered page. */
    @JvmStatic
    fun unregister(id: String): Boolean = synchronized(lock) {
        // Removes every page with this id and returns false when none matched.
        Snapshot.withMutableSnapshot { pages.removeAll { it.id == id } }
    }

    /** Snapshot of registered pages ordered by (group.order, group.id, page.order). */
    @JvmStatic
    fun all(): List<OneConfigPage> = pages.toList().sortedWith(
        compareBy({ it.group.order }, { it.group.id }, { it.order })
    )

    /**
     * Reads without the lock from a toList copy. Ids are unique, so at most one page can match.
     */
    @JvmStatic
    fun byId(id: String): OneConfigPage? = pages.toList().firstOrNull { it.id == id }

    /** Helper for building a [ModConfigTarget] destination. */
    @JvmStatic
    fun modConfig(modId: String): ModConfigTarget = ModConfigTarget(modId, null)

    @JvmStatic
    fun modConfig(modId: String, category: String?): ModConfigTarget =
        ModConfigTarget(modId = modId, category = category)

    internal fun requireNamespacedId(id: String) {
        require(ID.matches(id)) {
            "Id $id must be namespaced like \"mymod:page\" using lowercase letters, digits and _ . - /"
        }
    }
}
