/*
 * Draws a property as a group of radio buttons by wrapping it in RadioButtonOptionData and passing
 * that to the RadioButtonOption composable.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.RadioButtonOption

internal object RadioOptionVisualizer : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) = RadioButtonOption(RadioButtonOptionData(prop))
}
