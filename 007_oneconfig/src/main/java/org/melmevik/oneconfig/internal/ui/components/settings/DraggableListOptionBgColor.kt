/*
 * Defers reading the background color State until the lambda is invoked, returning its current
 * value.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

private class DraggableListOptionBgColor(
    private val bgColor: State<Color>,
) : () -> Color {

    override fun invoke(): Color = bgColor.value
}
