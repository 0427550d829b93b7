package org.melmevik.design.ui.components

import androidx.compose.runtime.CompositionLocalContext
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.host.PolyHost

/**
 * Pointer loop of a context-menu trigger: claims a menu in [host] on a secondary press and
 * commits the claim once the press has passed the final pointer pass.
 */
@OptIn(ExperimentalDesignUiApi::class)
internal class ContextMenuTriggerAwait(
    private val host: ContextMenuHostState,
    private val anchor: AnchorHolder,
    private val restoreFocus: () -> Unit,
    private val entriesState: State<() -> List<MenuEntry>>,
    private val currentHostDelegate: State<PolyHost>,
    private val latestEntriesDelegate: State<() -> List<MenuEntry>>,
    private val latestLocalsDelegate: State<CompositionLocalContext>,
    private val latestPopupSoundsDelegate: State<Boolean>,
    private val latestOpenedDelegate: State<(() -> Unit)?>,
) {
    /**
     * Runs until the pointer-input coroutine is cancelled. Each qualifying secondary press claims
     * a menu in [host] and then commits it one pointer event later. Any press that fails a check
     * is skipped, and the loop waits for the next event.
     */
    @Suppress("CognitiveComplexMethod")
    suspend fun AwaitPointerEventScope.invoke() {
        while (true) {
            // The Initial pass reaches this node before its descendants, so the trigger sees the
            // press before children can consume it.
            val event = awaitPointerEvent(PointerEventPass.Initial)
            if (event.type != PointerEventType.Press || !event.secondaryPress()) continue
            val change = event.changes.firstOrNull() ?: continue
            // The pointer id paired with the press time identifies this one press. The same key is
            // used for the pending check, claim and commit.
            val key = PressKey(change.id, change.uptimeMillis)
            // A press already consumed elsewhere is ignored unless the host has it pending.
            if (event.changes.any { it.isConsumed } && !host.isPending(key)) continue
            // No menu while a keybind is being recorded.
            if (currentHostDelegate.value.isRecordingKeybind) continue
            // No layout coordinates have been recorded yet, so there is no position to anchor the
            // menu to.
            val coordinates = anchor.coordinates ?: continue
            // A detached node cannot map its local position to window coordinates.
            if (!coordinates.isAttached) continue
            // Reads the latest entries lambda and calls it now, at press time, so the entries
            // reflect current state.
            val entries = latestEntriesDelegate.value()
            if (entries.isEmpty()) continue
            // Consumed only after every check has passed, so a press that opens no menu is left
            // for other handlers.
            event.changes.forEach { it.consume() }
            // The press position is converted to window space and rounded to whole pixels for the
            // popup anchor.
            val anchorPosition = coordinates.localToWindow(change.position).round()
            // Focus is only handed back on close if the anchor was focused when the menu opened.
            val focusToRestore = restoreFocus.takeIf { anchor.focused }
            // The latest composition locals and sound flag are captured now, so the menu is
            // composed with the values current at press time.
            host.claim(key, OpenContextMenu(
                anchorPosition,
                entries,
                null,
                focusToRestore,
                latestLocalsDelegate.value,
                entriesState,
                latestPopupSoundsDelegate.value,
            ), latestOpenedDelegate.value)
            // Commit once the press has gone through the Final pass.
            awaitPointerEvent(PointerEventPass.Final)
            // Commits with the same key that was claimed.
            host.commit(key)
        }
    }
}
