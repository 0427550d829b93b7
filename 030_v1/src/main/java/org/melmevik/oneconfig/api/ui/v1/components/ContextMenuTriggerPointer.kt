/*
 * Listens for presses that pass secondaryPress and opens a context menu for them. It reads events
 * in the Initial pass and skips the press while a keybind is being recorded, when the anchor is
 * not placed, or when there are no entries. Otherwise it consumes the press and claims the host
 * with a menu at the window position. It then waits one Final-pass event and commits the claim
 * under the same PressKey.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.CompositionLocalContext
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType

internal suspend fun AwaitPointerEventScope.contextMenuTriggerPointer(
    host: ContextMenuHostState,
    anchor: AnchorHolder,
    restoreFocus: () -> Unit,
    entriesState: State<() -> List<MenuEntry>>,
    latestEntries: State<() -> List<MenuEntry>>,
    latestLocals: State<CompositionLocalContext>,
    latestPopupSounds: State<Boolean>,
    latestOpened: State<() -> Unit>,
) {
    while (true) {
        val press = awaitPointerEvent(PointerEventPass.Initial)
        if (press.type != PointerEventType.Press || !secondaryPress(press)) continue
        val change = press.changes.firstOrNull() ?: continue
        val key = PressKey(change.id, change.uptimeMillis)
        // A press that is already consumed is skipped, unless the host has a pending claim for
        // this same pointer id and uptime.
        if (press.changes.any { it.isConsumed } && !host.isPending(key)) continue
        if (isRecordingKeybind()) {
            continue
        }
        // Without attached coordinates the press position cannot be mapped to window space.
        val coords = anchor.coordinates ?: continue
        if (!coords.isAttached) continue
        val entries = latestEntries.value()
        if (entries.isEmpty()) continue
        // Consuming every change marks the press as handled for other handlers.
        press.changes.forEach { it.consume() }
        val position = coords.localToWindow(change.position).round()
        // Focus is restored on close only if the anchor held focus at press time.
        val restore = if (anchor.focused) restoreFocus else null
        val capturedLocals = latestLocals.value
        val capturedPopupSounds = latestPopupSounds.value
        host.claim(
            key = key,
            menu = OpenContextMenu(
                position = position,
                entries = entries,
                null,
                restoreFocus = restore,
                capturedLocals = capturedLocals,
                entriesState = entriesState,
                popupSounds = capturedPopupSounds,
            ),
            onOpened = latestOpened.value,
        )
        // Let the press finish dispatching before the claim is committed.
        awaitPointerEvent(PointerEventPass.Final)
        host.commit(key)
    }
}
