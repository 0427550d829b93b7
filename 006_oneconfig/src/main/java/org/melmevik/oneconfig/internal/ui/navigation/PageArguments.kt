package org.melmevik.oneconfig.internal.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Transient, in-memory delivery of typed arguments to page compositions.
 *
 * [offer] stashes an argument against a page ID, and [Deliver] picks it up when that page mounts
 * and keeps it until the page releases its share or [clear] is called.
 */
internal object PageArguments {
    private val PENDING_TTL_NANOS = TimeUnit.SECONDS.toNanos(10)

    // Revision token observed by [Deliver]. Each offer/clear increments it inside a mutable snapshot
    // so composables that are already showing re-run their claim. [pending] and [retained] are not
    // snapshot state and do not trigger recomposition on their own.
    private val revisionState = mutableIntStateOf(0)
    private var revision by revisionState

    // Single-slot handoff holding the most recent unclaimed argument; it expires after PENDING_TTL_NANOS.
    // Latest-offer-wins: a second offer before any page claims simply overwrites the first.
    @Volatile
    private var pending: Delivery? = null

    private class Delivery(
        val pageId: String,
        val argument: Any,
    ) {
        val offeredAt: Long = System.nanoTime()
    }

    // Per-page latch of claimed arguments. clear(pageId) removes it.
    private val retained = ConcurrentHashMap<String, Delivery>()

    // Number of mounted Deliver scopes per page that have not been disposed yet.
    private val live = ConcurrentHashMap<String, Int>()

    // Page ID of the content currently being executed by [Deliver].
    private val scope = ThreadLocal<String?>()

    fun offer(
        pageId: String,
        argument: Any,
    ) {
        pending = Delivery(pageId, argument)
        Snapshot.withMutableSnapshot { revision++ }
    }

    fun clear(pageId: String) {
        // A pending offer for another page is left untouched.
        val wasPending = pending?.pageId == pageId
        if (wasPending) pending = null
        val cleared = retained.remove(pageId) != null
        if (cleared || wasPending) Snapshot.withMutableSnapshot { revision++ }
    }

    fun retained(pageId: String): Any? = retained[pageId]?.argument

    // Falls back to the only live page when called outside of a Deliver scope.
    fun take(): Any? {
        // With no scope and zero or several live pages, nothing is returned.
        val key = scope.get() ?: live.keys.singleOrNull() ?: return null
        return retained[key]?.argument
    }

    private fun claim(pageId: String): Delivery? {
        val offered = pending ?: return null
        // An expired offer is dropped whichever page it targets, so a stale argument never reaches
        // a page mounted later.
        if (System.nanoTime() - offered.offeredAt > PENDING_TTL_NANOS) {
            pending = null
            return null
        }
        if (offered.pageId != pageId) return null
        pending = null
        retained[pageId] = offered
        return offered
    }

    // Re-keys content whenever a page claims a new argument, so a live page also observes a
    // replacement. The content always executes under the current page's ambient scope.
    @Composable
    fun Deliver(
        pageId: String,
        content: @Composable () -> Unit,
    ) {
        val round = revision
        // Keyed on the revision, claim runs once per offer or clear rather than on every
        // recomposition.
        val claimed = remember(pageId, round) { claim(pageId) }
        val latest = remember(pageId) { Latest(null) }
        if (claimed != null) {
            latest.delivery = claimed
        } else if (latest.delivery != null && retained[pageId] == null) {
            // clear() removed the retained argument for this page.
            latest.delivery = null
        }
        DisposableEffect(pageId) {
            live.merge(pageId, 1) { a, b -> a + b }
            onDispose {
                // remove(pageId, 1) succeeds only when this is the last mounted scope for the
                // page, so only that last disposal drops the retained argument. Other disposals
                // just decrement the count.
                if (live.remove(pageId, 1)) {
                    // Release only this occurrence's captured reference.
                    retained.remove(pageId, latest.delivery)
                } else {
                    live.merge(pageId, -1) { a, b -> a + b }
                }
            }
        }
        // Keying on the delivery's identity recreates the content when a new argument arrives,
        // discarding state remembered against the old one.
        key(latest.delivery) {
            val previous = scope.get()
            scope.set(pageId)
            content()
            scope.set(previous)
        }
    }

    private class Latest(var delivery: Delivery?)
}
