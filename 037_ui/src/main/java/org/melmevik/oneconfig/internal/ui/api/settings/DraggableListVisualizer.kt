/*
 * Hands a config property to the draggable list settings composable, wrapped in
 * DraggableListOptionData.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.DraggableListOption

internal object DraggableListVisualizer : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // A new DraggableListOptionData wraps the property each time this composable runs.
        DraggableListOption(DraggableListOptionData(prop))
    }
}
