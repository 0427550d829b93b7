/*
 * Draws a property as a reorderable list by wrapping it in DraggableListOptionData and passing
 * that to the DraggableListOption composable.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.DraggableListOption

internal object DraggableListOptionVisualizer : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) = DraggableListOption(DraggableListOptionData(prop))
}
