/*
 * Hands a config property to the color settings composable, wrapped in ColorOptionData.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.ColorOption

internal object ColorVisualizer : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // The property arrives as Property<*>, and this object does no type check before wrapping
        // it.
        ColorOption(ColorOptionData(prop))
    }
}
