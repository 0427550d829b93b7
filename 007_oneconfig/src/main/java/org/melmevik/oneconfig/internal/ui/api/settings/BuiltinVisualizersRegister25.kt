/*
 * Singleton Visualizer that shows a property as a DraggableListOption, wrapping it in
 * DraggableListOptionData each time it composes.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.DraggableListOption

internal object BuiltinVisualizersRegister25 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // This call reads no LocalOptionEnabled value, so an enclosing provider does not reach it.
        DraggableListOption(data = DraggableListOptionData(prop))
    }
}
