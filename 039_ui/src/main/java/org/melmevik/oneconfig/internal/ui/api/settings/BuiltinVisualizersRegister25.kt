/*
 * Renders a Property as a draggable list by wrapping it in DraggableListOptionData for
 * DraggableListOption.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.DraggableListOption

object BuiltinVisualizersRegister25 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // Only the wrapped property is passed here, with no localOptionEnabled argument.
        DraggableListOption(DraggableListOptionData(prop))
    }
}
