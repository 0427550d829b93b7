/*
 * Draws a property registered under DraggableListVisualizer by wrapping it in
 * DraggableListOptionData and passing that data object to the DraggableListOption composable for
 * display.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.DraggableListOption

internal object BuiltinVisualizersRegister12 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        DraggableListOption(
            DraggableListOptionData(prop),
        )
    }
}
