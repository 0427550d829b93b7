/*
 * Shows a property as a slider: each call, recompositions included, wraps the property in a new
 * SliderOptionData and passes it to SliderOption.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.SliderOption

object BuiltinVisualizersRegister3 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        SliderOption(SliderOptionData(prop))
    }
}
