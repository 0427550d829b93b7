/*
 * Shows a property as a color option: ColorOptionData wraps it and ColorOption draws it.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.ColorOption

@Suppress("unused")
object BuiltinVisualizersRegister18 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // Passes the property on unchecked.
        ColorOption(ColorOptionData(prop))
    }
}
