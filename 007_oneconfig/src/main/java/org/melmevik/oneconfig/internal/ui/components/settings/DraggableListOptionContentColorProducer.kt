/*
 * Exposes the content color State through Compose's ColorProducer interface; each call returns the
 * State's current value, deferring the read until invoked.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorProducer

private class DraggableListOptionContentColorProducer(
    private val contentColor: State<Color>,
) : ColorProducer {

    override fun invoke(): Color = contentColor.value
}
