package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.CompositionLocalContext
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType

/**
 * Claims a secondary press on `anchor` as the menu's anchor.
 * Observes the *Initial* pass so the press is seen before descendants handle it. An
 * already-consumed press is skipped unless its key is still pending on the host. The claim is
 * committed once the press reaches the *Final* pass.
 */
internal suspend fun AwaitPointerEventScope.contextMenuPress(
    host: ContextMenuHostState,
    anchor: AnchorHolder,
    entriesState: State<() -> List<MenuEntry>>,
    latestEntriesState: State<() -> List<MenuEntry>>,
    focus: FocusRequester,
    latestLocalsState: State<CompositionLocalContext>,
    latestPopupSoundsState: State<Boolean>,
    latestOpenedState: State<() -> Unit>,
) {
    while (true) {
        val press = awaitPointerEvent(PointerEventPass.Initial)
        if (press.type != PointerEventType.Press) continue
        if (!secondaryPress(press)) continue
        val change = press.changes.firstOrNull() ?: continue
        // Pointer id plus uptime identifies this one press, so claim and commit refer to the same
        // gesture.
        val key = PressKey(change.id, change.uptimeMillis)
        val superseding = press.changes.any { it.isConsumed } && !host.isPending(key)
        if (superseding || isRecordingKeybind()) continue
        val coords = anchor.coordinates ?: continue
        // A detached layout cannot map a local position to the window, so no menu position can be
        // computed.
        if (!coords.isAttached) continue
        // Entries are read at press time. An empty list opens no menu and leaves the press
        // unconsumed for descendants.
        val safe = latestEntriesState.value()
        if (safe.isEmpty()) continue
        // Mark handled so descendants don't also act on this gesture.
        press.changes.forEach { it.consume() }
        val focused = anchor.focused
        // Focus is restored only if the anchor held it at press time. A failing requestFocus is
        // swallowed.
        val refocus: (() -> Unit)? = if (focused) {
            { runCatching { focus.requestFocus() }; Unit }
        } else null
        host.claim(
            key,
            OpenContextMenu(
                position = round(coords.localToWindow(change.position)),
                entries = safe,
                entriesFactory = null,
                refocus = refocus,
                capturedLocals = latestLocalsState.value,
                safeEntriesFactory = entriesState,
                popupSounds = latestPopupSoundsState.value,
            ),
            latestOpenedState.value,
        )
        awaitPointerEvent(PointerEventPass.Final)
        host.commit(key)
    }
}
