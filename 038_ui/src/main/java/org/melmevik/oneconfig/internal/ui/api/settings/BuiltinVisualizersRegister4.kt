/*
 * Visualizer with no state that renders a property with RangeSliderOption, using a
 * RangeSliderOptionData built from that property.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.RangeSliderOption

object BuiltinVisualizersRegister4 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // The wrapper is rebuilt whenever this composable recomposes, because it is not held in
        // remembered state.
        RangeSliderOption(RangeSliderOptionData(prop))
    }
}
