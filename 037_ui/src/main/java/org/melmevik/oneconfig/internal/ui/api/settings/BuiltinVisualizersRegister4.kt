/*
 * Shows a configuration property in Compose as a range slider, through a singleton Visualizer with
 * no fields.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.RangeSliderOption

internal object BuiltinVisualizersRegister4 : Visualizer {
    @Composable
    override fun visualize(prop: Property<out Any?>) {
        // The property goes to RangeSliderOptionData as is, with no type check, before it is
        // rendered.
        RangeSliderOption(RangeSliderOptionData(prop))
    }
}
