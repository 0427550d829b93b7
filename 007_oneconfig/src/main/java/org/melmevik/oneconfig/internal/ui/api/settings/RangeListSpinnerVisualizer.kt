/*
 * Renders a range-list property as a spinner by wrapping it in RangeListOptionData and passing
 * that to RangeListOption.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.RangeListOption

internal object RangeListSpinnerVisualizer : Visualizer {
    /**
     * Only the Spinner style, taken from RangeOptionData, distinguishes this from the slider
     * visualizer.
     */
    @Composable
    override fun visualize(prop: Property<*>) = RangeListOption(
        data = RangeListOptionData(prop, RangeOptionData.Style.Spinner),
    )
}
