/*
 * Hands a config property to the radio button settings composable, wrapped in
 * RadioButtonOptionData.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.RadioButtonOption

internal object RadioButtonVisualizer : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // No remember call caches the wrapper, so it is rebuilt on every recomposition.
        RadioButtonOption(RadioButtonOptionData(prop))
    }
}
