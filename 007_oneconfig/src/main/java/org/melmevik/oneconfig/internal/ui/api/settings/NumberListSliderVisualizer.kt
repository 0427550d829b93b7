/*
 * Renders a number-list property as a slider. The property is wrapped in NumberListOptionData with
 * the Slider style, and NumberListOption then receives it.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.NumberListOption

internal object NumberListSliderVisualizer : Visualizer {
    /**
     * The spinner visualizer differs only in the style constant passed here.
     */
    @Composable
    override fun visualize(prop: Property<*>) = NumberListOption(
        data = NumberListOptionData(
            prop,
            NumberListOptionData.Style.Slider
        )
    )
}
