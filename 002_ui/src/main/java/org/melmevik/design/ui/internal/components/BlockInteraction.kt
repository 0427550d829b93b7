package org.melmevik.design.ui.internal.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput

/**
 * While [blocked], the content takes no pointer input: presses, releases and wheel turns are
 * consumed before the content sees them; with [consume] hover moves are consumed too.
 */
fun Modifier.blockInteraction(blocked: Boolean, consume: Boolean = false): Modifier {
    if (!blocked) return this
    return pointerInput(consume) {
        awaitPointerEventScope {
            while (true) {
                val event = awaitPointerEvent(PointerEventPass.Initial)
                val hover = event.type == PointerEventType.Move || event.type == PointerEventType.Enter ||
                    event.type == PointerEventType.Exit
                if (!hover || consume) event.changes.forEach { it.consume() }
            }
        }
    }
}
