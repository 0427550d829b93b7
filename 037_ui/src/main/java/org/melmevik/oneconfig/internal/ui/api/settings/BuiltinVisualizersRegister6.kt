/*
 * Shows a configuration property in Compose as a number chain option, through a stateless
 * singleton Visualizer.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.NumberChainOption

internal object BuiltinVisualizersRegister6 : Visualizer {
    @Composable
    override fun visualize(prop: Property<out Any?>) {
        // Any Property type is accepted and passed on unchanged to NumberChainOptionData.
        NumberChainOption(NumberChainOptionData(prop))
    }
}
