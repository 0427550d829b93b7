package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first
import org.apache.logging.log4j.LogManager

private val LOGGER = LogManager.getLogger("OneConfig/UI")

/**
 * Scrolls the jump target into view and then plays its highlight. Waits for a viewport height,
 * then (for at most a second) for the list to report every key, and only then scrolls.
 * The highlight plays even if the scroll is skipped or fails.
 */
internal suspend fun CoroutineScope.scrollToJumpTarget(
    lazyListState: LazyListState,
    listIndex: Int,
    pageKey: String,
    jumpHighlight: JumpHighlight,
    target: Any,
    listKeys: List<String>
) {
    try {
        // This wait has no timeout of its own and a zero height is skipped, so it lasts until the
        // list has a real viewport.
        val viewport = snapshotFlow { lazyListState.layoutInfo.viewportSize.height }
            .first { it > 0 }
        // Wait up to a second for the list to lay out every key.
        val laidOut = withTimeoutOrNull(1_000) {
            awaitLaidOutItemCount(lazyListState, listKeys)
        } != null
        // On timeout nothing scrolls. A key not found gives index -1, which becomes item 0.
        if (laidOut) {
            // Scroll back by a third of the viewport so the target isn't pinned to the top edge.
            lazyListState.scrollToItem(listIndex.coerceAtLeast(0))
            // With a 900 px viewport this scrolls back 300 px.
            lazyListState.scrollBy(-viewport / 3f)
        }
    } catch (e: CancellationException) {
        // Rethrow only if this job itself was cancelled; otherwise still play the highlight.
        if (!isActive) throw e
    } catch (t: Throwable) {
        LOGGER.warn("Failed to scroll to the option jumped to on {}", pageKey, t)
    }
    // Reached on every path except cancellation of this job: timeout, skipped scroll or logged
    // failure.
    jumpHighlight.play(target)
}
