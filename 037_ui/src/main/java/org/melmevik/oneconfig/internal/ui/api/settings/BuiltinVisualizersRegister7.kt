/*
 * Shows a configuration property in Compose as a number field, through a singleton Visualizer that
 * holds no state.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.NumberOption

internal object BuiltinVisualizersRegister7 : Visualizer {
    @Composable
    override fun visualize(prop: Property<out Any?>) {
        // NumberOptionData is built from the property on every run of this body.
        NumberOption(NumberOptionData(prop))
    }
}
