/*
 * Renders a Property through RangeOption with RangeOptionData in the Spinner style, the same path
 * as BuiltinVisualizersRegister4 with only the style changed.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.RangeOption

internal object BuiltinVisualizersRegister5 : Visualizer {

    @Composable
    override fun visualize(prop: Property<*>) {
        RangeOption(RangeOptionData(prop, RangeOptionData.Style.Spinner))
    }
}
