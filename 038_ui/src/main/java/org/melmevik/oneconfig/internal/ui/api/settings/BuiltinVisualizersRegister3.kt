/*
 * Singleton Visualizer for slider settings that hands the property, wrapped as SliderOptionData,
 * to the SliderOption composable.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.SliderOption

object BuiltinVisualizersRegister3 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // Any check on the property's value type would happen inside SliderOptionData, because
        // this code performs none.
        SliderOption(SliderOptionData(prop))
    }
}
