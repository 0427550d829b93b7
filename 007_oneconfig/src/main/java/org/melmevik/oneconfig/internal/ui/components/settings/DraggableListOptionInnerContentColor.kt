/*
 * Returns the content color State's current value on each call, deferring the read until invoked.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

private class DraggableListOptionInnerContentColor(
    private val contentColor: State<Color>,
) : () -> Color {

    override fun invoke(): Color = contentColor.value
}
