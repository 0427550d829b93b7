package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import org.melmevik.oneconfig.api.ui.v1.a11y.Motion

/**
 * Scrolls the library list to the pending section once the previews are measured.
 *
 * Jumps directly through [scrollbarAdapter] when reduced motion is on, otherwise animates the
 * [scrollState]. Completion is reported through [completeScroll]; the flag is true when the scroll
 * was cancelled while the coroutine was still active.
 */
private suspend fun scrollToPendingSection(
    pendingScroll: String?,
    previewsMeasured: Boolean,
    sectionIndexes: Map<String, Int>,
    searchText: String,
    metrics: HudLibraryScrollMetrics,
    boxScope: BoxWithConstraintsScope,
    scrollbarAdapter: HudLibraryScrollbarAdapter,
    scrollState: LazyListState,
    completeScroll: State<(String, Boolean) -> Unit>,
) {
    val section = pendingScroll ?: return
    // Returns without reporting completion, so the request is still pending.
    if (!previewsMeasured) return
    val index = sectionIndexes[librarySectionKey(section)]
    if (index == null) {
        // Only an empty search reports the unknown section as completed; with search text it stays
        // unreported.
        if (searchText.isEmpty()) completeScroll.value(section, false)
        return
    }
    try {
        // Wait until the list reports as many items as there are measured offsets.
        snapshotFlow { scrollState.layoutInfo.totalItemsCount }.first { it == metrics.itemOffsets.size }
        // Keeps the target inside the scrollable range; e.g. content 900, viewport 400 gives 500,
        // never below 0.
        val maxOffset = (metrics.contentHeight - boxScope.constraints.maxHeight).coerceAtLeast(0)
        // The index must be within itemOffsets.
        val target = metrics.itemOffsets[index].coerceAtMost(maxOffset)
        val currentOffset = scrollbarAdapter.scrollOffset
        // animateScrollBy takes a relative amount, so the absolute target becomes a delta.
        val delta = target - currentOffset
        if (Motion.reduced) {
            scrollbarAdapter.scrollTo(target)
        } else {
            scrollState.animateScrollBy(delta.toFloat())
        }
    } catch (cancelled: CancellationException) {
        // Report the interruption only while the surrounding coroutine is still active.
        if (currentCoroutineContext().isActive) completeScroll.value(section, true)
        // Rethrowing keeps the cancellation going and skips the normal completion report.
        throw cancelled
    }
    completeScroll.value(section, false)
}
