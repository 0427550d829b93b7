/*
 * Renders a Property by wrapping it in NumberChainOptionData for NumberChainOption, building a new
 * data object each time visualize is composed.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.NumberChainOption

internal object BuiltinVisualizersRegister7 : Visualizer {

    @Composable
    override fun visualize(prop: Property<*>) {
        NumberChainOption(NumberChainOptionData(prop))
    }
}
