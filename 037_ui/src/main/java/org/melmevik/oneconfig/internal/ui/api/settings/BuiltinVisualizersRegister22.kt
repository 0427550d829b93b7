/*
 * Shows a configuration property in Compose as an info option, through a singleton Visualizer.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.InfoOption

internal object BuiltinVisualizersRegister22 : Visualizer {
    @Composable
    override fun visualize(prop: Property<out Any?>) {
        // The property's value type is not checked here, so any Property is passed to
        // InfoOptionData.
        InfoOption(InfoOptionData(prop))
    }
}
