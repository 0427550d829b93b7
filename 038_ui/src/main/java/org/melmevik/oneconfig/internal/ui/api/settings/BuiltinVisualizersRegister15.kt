/*
 * Renders a property as a slider-style number list: NumberListOptionData wraps the property and
 * NumberListOption draws it.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.NumberListOption

@Suppress("unused")
object BuiltinVisualizersRegister15 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // Accepts any Property<*> with no type check at this point.
        NumberListOption(NumberListOptionData(prop, NumberListOptionData.Style.Slider))
    }
}
