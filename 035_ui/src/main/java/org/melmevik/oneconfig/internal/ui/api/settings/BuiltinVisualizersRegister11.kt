/*
 * Draws a property registered under ButtonVisualizer by wrapping it in ButtonOptionData and
 * handing that data object to the ButtonOption composable for display.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.ButtonOption

internal object BuiltinVisualizersRegister11 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        ButtonOption(
            ButtonOptionData(prop),
        )
    }
}
