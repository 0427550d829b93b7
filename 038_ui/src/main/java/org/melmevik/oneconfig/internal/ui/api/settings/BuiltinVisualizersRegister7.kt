/*
 * Renders a property as a number option by casting it to a numeric Property, wrapping it in
 * NumberOptionData and handing that to NumberOption.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.NumberOption

internal object BuiltinVisualizersRegister7 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        NumberOption(NumberOptionData(prop as Property<Number>))
    }
}
