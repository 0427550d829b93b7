/*
 * Renders a number-list property as a spinner. The property is wrapped in NumberListOptionData
 * with the Spinner style and passed to NumberListOption.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.NumberListOption

internal object NumberListSpinnerVisualizer : Visualizer {
    /**
     * The slider visualizer differs only in this style constant.
     */
    @Composable
    override fun visualize(prop: Property<*>) = NumberListOption(
        data = NumberListOptionData(
            prop,
            NumberListOptionData.Style.Spinner
        )
    )
}
