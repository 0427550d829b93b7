/*
 * Shows a property as a color picker: each call, recompositions included, wraps it in a new
 * ColorOptionData and passes it to ColorOption.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.ColorOption

object BuiltinVisualizersRegister9 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        ColorOption(ColorOptionData(prop))
    }
}
