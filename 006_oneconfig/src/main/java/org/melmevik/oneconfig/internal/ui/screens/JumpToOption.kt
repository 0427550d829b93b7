package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.melmevik.oneconfig.internal.ui.shell.ShellNavigation

/**
 * Handles a search-jump target on a page: expands the section that holds it, launches the scroll
 * and highlight in [highlightScope], and consumes the jump. Does nothing if there is no jump or no
 * section holds the target.
 */
internal fun jumpToOption(
    jump: Any?,
    rows: List<PageRow>,
    header: (@Composable () -> Unit)?,
    localSearchQuery: String,
    highlightScope: CoroutineScope,
    navigation: ShellNavigation,
    lazyListState: LazyListState,
    pageKey: String,
    jumpHighlight: JumpHighlight
) {
    val target = jump ?: return
    // Only the first section holding the target is used.
    val at = rows.indexOfFirst { it is PageRow.Section && it.items.any { item -> holds(item.node, target) } }
    if (at < 0) return

    val section = rows[at] as PageRow.Section
    SectionCollapse.expand(section.id)

    // This is the position within the section, paired with the section's row index to form the
    // list key.
    val itemIndex = section.items.indexOfFirst { holds(it.node, target) }
    // These flags must match how the page builds its list, or listIndex points at a different row.
    val listKeys = pageListKeys(rows, hasHeader = header != null, modListSelector = false, hasSearch = localSearchQuery.isNotBlank())
    val listIndex = listKeys.indexOf(sectionItemKey(at, itemIndex))
    // Scroll in a separate job on the highlight scope.
    highlightScope.launch {
        scrollToJumpTarget(lazyListState, listIndex, pageKey, jumpHighlight, target, listKeys)
    }
    // The jump is consumed at once; the scroll and highlight finish later in their own job.
    navigation.consumeJump(target)
}
