/*
 * Shows a configuration property in Compose as a slider, through a singleton Visualizer that holds
 * no state.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.SliderOption

internal object BuiltinVisualizersRegister3 : Visualizer {
    @Composable
    override fun visualize(prop: Property<out Any?>) {
        // SliderOptionData is rebuilt from the property each time this runs.
        SliderOption(SliderOptionData(prop))
    }
}
