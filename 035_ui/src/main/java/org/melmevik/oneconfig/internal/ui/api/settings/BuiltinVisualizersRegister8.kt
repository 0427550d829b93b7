/*
 * Shows a property as radio buttons: each call, recompositions included, wraps the property in a
 * new RadioButtonOptionData and passes it to RadioButtonOption.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.RadioButtonOption

object BuiltinVisualizersRegister8 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        RadioButtonOption(RadioButtonOptionData(prop))
    }
}
