/*
 * Draws a property as a color picker by wrapping it in ColorOptionData and passing that to the
 * ColorOption composable.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.ColorOption

internal object ColorOptionVisualizer : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) = ColorOption(ColorOptionData(prop))
}
