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
 * Carries at most one pending argument, offered by a caller for a page, to that page's content, which
 * takes it from its enclosing [Deliver].
 *
 * A delivery stays with its page from the moment it is claimed until that page is disposed or the
 * argument is cleared.
 */
object PageArguments {
    /** How long an undelivered argument survives before it is treated as gone. */
    private val PENDING_TTL_NANOS = TimeUnit.SECONDS.toNanos(10)

    /** The pending delivery, replaced wholesale so it is read alone. */
    @Volatile
    private var pending: Delivery? = null

    /** The delivery each page has claimed, forgotten when the page is disposed. */
    internal val retained = ConcurrentHashMap<String, Delivery>()

    /** How many live [Deliver]s each page id has, so a rebuilt page's disposal cannot forget a sibling's argument. */
    internal val live = ConcurrentHashMap<String, Int>()

    /** The page being composed through [Deliver], if any. */
    private val scope = ThreadLocal<String?>()

    /**
     * Offers [argument] to the page [pageId]. The revision bump makes a [Deliver] currently showing that
     * page pick the argument up; otherwise it is held until its page claims it or it expires.
     */
    fun offer(pageId: String, argument: Any) {
        // Pending must be set before the bump, so the recomposition it triggers finds the offer.
        pending = Delivery(pageId, argument)
        Snapshot.withMutableSnapshot { revision++ }
    }

    /** Drops any pending or retained argument for [pageId], waking its [Deliver] if something was dropped. */
    fun clear(pageId: String) {
        val wasPending = pending?.pageId == pageId
        if (wasPending) pending = null
        // Only a real drop bumps the revision, avoiding needless recomposition.
        if (retained.remove(pageId) != null || wasPending) {
            Snapshot.withMutableSnapshot { revision++ }
        }
    }

    /** The argument [pageId] has retained, or `null` if it holds none. */
    fun retained(pageId: String): Any? = retained[pageId]?.argument

    /**
     * The argument of the page being composed through [Deliver], or, outside one, of the only live page.
     * Returns `null` if there is no such page or it holds no argument.
     */
    fun take(): Any? {
        // Outside a Deliver, an argument is found only when exactly one page is live; with
        // several, this returns null.
        val pageId = scope.get() ?: live.keys.singleOrNull() ?: return null
        return retained[pageId]?.argument
    }

    /** Claims [pageId]'s pending argument as its own, if there is one waiting. */
    private fun claim(pageId: String): Delivery? {
        val offered = pending ?: return null
        // An expired offer is dropped even when it is for another page; subtracting nanoTime
        // values keeps the comparison correct across wraparound.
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
     * Runs [content] as page [pageId], claiming any argument pending for it and establishing the page
     * [take] reads for. The page id previously in scope is put back when [content] is done.
     */
    @Composable
    fun Deliver(pageId: String, content: @Composable () -> Unit) {
        val round = revision
        // Keying on the round reruns claim once per offer or clear, and reading revision above
        // makes this page recompose when it is bumped.
        val delivered = remember(pageId, round) { claim(pageId) }
        val latest = remember(pageId) { Latest(null) }
        // A round that claims nothing keeps the earlier delivery, so the content is not restarted.
        if (delivered != null) latest.delivery = delivered
        else if (latest.delivery != null && retained[pageId] == null) {
            // the retained argument was cleared: forget it here too.
            latest.delivery = null
        }

        DisposableEffect(pageId) {
            live.merge(pageId, 1, Int::plus)
            onDispose {
                // The entry is removed at zero, so take's single-page fallback sees only pages
                // still live.
                val remaining = live.compute(pageId) { _, count -> if (count == null || count <= 1) null else count - 1 }
                // once no instance of the page is live, only the delivery this page retained is forgotten
                // with it: a replacement may already have claimed a newer one for the same id.
                if (remaining == null) latest.delivery?.let { retained.remove(pageId, it) }
            }
        }

        // Restart the content whenever the delivery changes.
        key(latest.delivery) {
            // Restoring the outer id lets a nested Deliver hand scope back to its enclosing page.
            val previous = scope.get()
            scope.set(pageId)
            content()
            scope.set(previous)
        }
    }

    /**
     * An offered argument, timestamped when it was offered.
     *
     * @property pageId The page the argument is for.
     * @property argument The argument.
     */
    internal class Delivery(val pageId: String, val argument: Any) {
        /**
         * nanoTime is monotonic, so clock changes cannot shorten or extend the lifetime.
         */
        val offeredAt: Long = System.nanoTime()
    }

    /** A composition's view of the delivery it retained. */
    private class Latest(var delivery: Delivery?)

    /** Bumped per offer or clear, so a [Deliver] already settled wakes up to look again. */
    private var revision by mutableIntStateOf(0)
}
