/*
 * Renders a Property through RangeOption with RangeOptionData in the Slider style;
 * BuiltinVisualizersRegister5 follows the same path and differs only by choosing Spinner.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.RangeOption

internal object BuiltinVisualizersRegister4 : Visualizer {

    @Composable
    override fun visualize(prop: Property<*>) {
        RangeOption(RangeOptionData(prop, RangeOptionData.Style.Slider))
    }
}
