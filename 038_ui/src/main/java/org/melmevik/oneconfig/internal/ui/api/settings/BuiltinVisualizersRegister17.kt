/*
 * Shows a property as radio buttons: RadioButtonOptionData wraps it and RadioButtonOption draws
 * it.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.RadioButtonOption

@Suppress("unused")
object BuiltinVisualizersRegister17 : Visualizer {
    /**
     * This must run inside composition, because visualize is a Composable function.
     */
    @Composable
    override fun visualize(prop: Property<*>) {
        RadioButtonOption(RadioButtonOptionData(prop))
    }
}
