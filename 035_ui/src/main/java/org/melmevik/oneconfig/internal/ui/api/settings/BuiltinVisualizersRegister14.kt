/*
 * Draws a property registered under InfoVisualizer by wrapping it in InfoOptionData and handing
 * that data object to the InfoOption composable for display.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.InfoOption

internal object BuiltinVisualizersRegister14 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        InfoOption(
            InfoOptionData(prop),
        )
    }
}
