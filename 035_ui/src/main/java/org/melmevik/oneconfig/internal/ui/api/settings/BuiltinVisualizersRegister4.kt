/*
 * Shows a property as a number field: each call, recompositions included, wraps it in a new
 * NumberOptionData and passes it to NumberOption.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.NumberOption

object BuiltinVisualizersRegister4 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        NumberOption(NumberOptionData(prop))
    }
}
