/*
 * Reorders one draggable-list row in the shared item list in response to key events.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import org.melmevik.oneconfig.internal.ui.api.settings.DraggableListOptionData
import org.melmevik.oneconfig.internal.ui.sound.UiSoundEvent
import org.melmevik.oneconfig.internal.ui.sound.UiSounds

private class DraggableListOptionKeyHandler(
    private val item: ListEntry,
    private val items: MutableState<List<ListEntry>>,
    private val data: DraggableListOptionData,
    private val enabledIds: MutableState<Set<Int>>,
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        val delta = reorderDelta(event)
        // Zero delta means a non-reorder key; returning false leaves the event unconsumed.
        if (delta == 0) return false
        val moved = moveBy(items, data, enabledIds, item.id, delta)
        // Sound plays, and the event is consumed, only when moveBy reports the row moved.
        if (moved) UiSounds.play(UiSoundEvent.SLIDER_TICK)
        return moved
    }
}
