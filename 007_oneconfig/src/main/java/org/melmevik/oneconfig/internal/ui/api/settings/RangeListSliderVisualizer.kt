/*
 * Renders a range-list property as a slider by wrapping it in RangeListOptionData and passing that
 * to RangeListOption.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.RangeListOption

internal object RangeListSliderVisualizer : Visualizer {
    /**
     * The style constant comes from RangeOptionData, not from RangeListOptionData.
     */
    @Composable
    override fun visualize(prop: Property<*>) = RangeListOption(
        data = RangeListOptionData(prop, RangeOptionData.Style.Slider),
    )
}
