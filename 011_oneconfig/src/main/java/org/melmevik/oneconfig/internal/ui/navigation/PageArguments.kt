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
 * Hands raw, unserialized page arguments to the page about to be opened, then retires them when
 * that page leaves composition.
 *
 * Routes stay serializable, so only the page id travels with a route. The argument itself rides a
 * side channel and is matched back to the page with that id when it is composed.
 *
 * An offered argument that no page claims within [PENDING_TTL_NANOS] is dropped.
 */
public object PageArguments {

    private val PENDING_TTL_NANOS = TimeUnit.SECONDS.toNanos(10L)

    private var revision by mutableIntStateOf(0)

    @Volatile
    private var pending: Delivery? = null
    private val retained = ConcurrentHashMap<String, Delivery>()
    private val live = ConcurrentHashMap<String, Int>()

    private val scope = ThreadLocal<String>()

    /**
     * Offers [argument] to the next page composed with [pageId], replacing any argument still
     * waiting to be claimed.
     */
    public fun offer(pageId: String, argument: Any) {
        synchronized(this) { pending = Delivery(pageId, argument) }
        // The mutable snapshot applies the bump at once, so offers from outside composition still
        // trigger recomposition.
        Snapshot.withMutableSnapshot { revision++ }
    }

    /** Discards both the pending and the retained argument for [pageId]. */
    public fun clear(pageId: String) {
        val wasPending = synchronized(this) {
            // The volatile field is read once so the id check and the reset see the same delivery.
            val pending = pending
            val matches = pending?.pageId == pageId
            if (matches) {
                this.pending = null
            }
            matches
        }
        if (retained.remove(pageId) != null || wasPending) Snapshot.withMutableSnapshot { revision++ }
    }

    /** Returns the argument retained for [pageId], or null if there is none. */
    public fun retained(pageId: String): Any? = retained[pageId]?.argument

    /**
     * Returns the argument of the page currently being delivered, or of the only live page when
     * called outside of a delivery scope.
     */
    public fun take(): Any? {
        // With zero or several live pages, singleOrNull gives null, so no argument is returned
        // outside a scope.
        val pageId = scope.get() ?: live.keys.singleOrNull() ?: return null

        return retained[pageId]?.argument
    }

    /**
     * Claims a pending argument addressed to [pageId], moving it into [retained] for its page's
     * lifetime. Expired pending arguments are dropped.
     */
    @Synchronized
    private fun claim(pageId: String): Delivery? {
        val offered = pending ?: return null
        // Subtracting nanoTime stamps stays correct across counter wraparound. An expired offer is
        // dropped even when it names another page.
        if (System.nanoTime() - offered.offeredAt > PENDING_TTL_NANOS) {
            pending = null
            return null
        }
        if (offered.pageId != pageId) return null

        pending = null
        retained[pageId] = offered

        return offered
    }

    /**
     * Scopes [content] to [pageId], so that [take] inside it returns the argument delivered to
     * that page.
     */
    @Composable
    public fun Deliver(
        pageId: String,
        content: @Composable () -> Unit,
    ) {
        // The revision bumps whenever an argument is offered or cleared, so a pending argument
        // is claimed on the next composition after the bump.
        val round = revision
        // Claiming moves the argument out of pending, so it must run once per revision rather than
        // on every recomposition. A revision bump for another page re-runs it and yields null
        // here.
        val delivered = remember(pageId, round) {
            claim(pageId)
        }

        // Tracks the delivery this page last saw, dropping it once it is no longer retained.
        val latest = remember(pageId) { Latest(null) }
        // A null claim after a bump keeps the earlier delivery unless clear has removed it from
        // retained.
        if (delivered != null) latest.delivery = delivered
        else if (latest.delivery != null && retained[pageId] == null) latest.delivery = null

        DisposableEffect(pageId) {
            live.merge(pageId, 1) { a, b -> a + b }

            onDispose {
                // The count lets several compositions share one page id. Returning null removes
                // the entry once the last one leaves.
                val remaining = live.compute(pageId) { _, count -> if (count != null && count > 1) count - 1 else null }

                // Only the last one to leave forgets the delivery; conditional removal keeps a
                // delivery that has already been replaced.
                if (remaining == null) latest.delivery?.let { retained.remove(pageId, it) }
            }
        }

        // Keying on the latest delivery restarts the subtree when a new argument arrives.
        key(latest.delivery) {
            val previous = scope.get()
            scope.set(pageId)
            content()
            // Restoring the outer id lets nested Deliver calls unwind to the enclosing page.
            scope.set(previous)
        }
    }

    /** An argument offered to a page, stamped with the time it was offered. */
    private class Delivery(val pageId: String, val argument: Any) {
        val offeredAt: Long = System.nanoTime()
    }

    /** Holds the delivery most recently observed by a composed page. */
    private class Latest(var delivery: Delivery?)
}
