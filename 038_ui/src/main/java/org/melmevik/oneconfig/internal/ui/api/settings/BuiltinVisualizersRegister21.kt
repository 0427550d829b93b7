/*
 * Visualizer object with no state that shows a property as a draggable list, by wrapping it in
 * DraggableListOptionData for DraggableListOption.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.DraggableListOption

object BuiltinVisualizersRegister21: Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // No remember is used, so each recomposition builds a fresh data wrapper around the same
        // prop.
        DraggableListOption(DraggableListOptionData(prop))
    }
}
